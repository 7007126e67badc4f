/*
 * Gson-serialized order note print options: a unit toggle, table text font size, font size rate,
 * title hiding, top padding, and the int switches statePrintHashOrder, notShowTranno and
 * hashPerQuantity. Only four of these fields have getters.
 */
package printer.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class OrderNoteSettings implements Serializable {

    @SerializedName("disable_unit_in_order_note")
    private int disableUnitInOrderNote;

    @SerializedName("font_size_text_table")
    private int fontSizeTextTable;

    @SerializedName("font_size_rate")
    private int fontSizeRate = 100;

    @SerializedName("hide_title")
    private boolean hideTitle = false;

    @SerializedName("padding_top")
    private int paddingTop = 0;

    @SerializedName("state_print_hash_order")
    private int statePrintHashOrder = 0;

    @SerializedName("not_show_tranno")
    private int notShowTranno = 0;

    @SerializedName("hash_per_quantity")
    private int hashPerQuantity = 0;

    public OrderNoteSettings() {
        this.disableUnitInOrderNote = 0;
        // Table text size starts at 30 and the unit toggle at 0; fontSizeRate gets 100 from its
        // initializer.
        this.fontSizeTextTable = 30;
    }

    public int getDisableUnitInOrderNote() {
        return this.disableUnitInOrderNote;
    }

    public int getFontSizeRate() {
        return this.fontSizeRate;
    }

    public int getFontSizeTextTable() {
        return this.fontSizeTextTable;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }
}
