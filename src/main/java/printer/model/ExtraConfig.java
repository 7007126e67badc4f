/*
 * Gson-serialized visibility switches for combos, items, item classes, sources, item types and
 * promotions, plus a font size rate that the constructor sets to 100.
 */
package printer.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ExtraConfig implements Serializable {
    @SerializedName("font_size_rate")
    private int fontSizeRate;

    @SerializedName("visible_combo")
    private boolean visibleCombo = false;

    @SerializedName("visible_item")
    private boolean visibleItem = false;

    @SerializedName("visible_item_class")
    private boolean visibleItemClass = false;

    /**
     * Source, item type and promotion default to true; combo, item and item class default to
     * false.
     */
    @SerializedName("visible_source")
    private boolean visibleSource = true;

    @SerializedName("visible_item_type")
    private boolean visibleItemType = true;

    @SerializedName("visible_promotion")
    private boolean visiblePromotion = true;

    public ExtraConfig() {
        this.fontSizeRate = 100;
    }

}
