/*
 * Gson-serialized label options: topping counts, a background, custom text and several int
 * switches. The boolean getters treat a switch as on only when it equals 1. displayPrice is the
 * exception: 1 and 2 each have their own getter, so 0 or any other value makes both false.
 */
package printer.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class LogoFile implements Serializable {

    @SerializedName("count_topping_first")
    private int countToppingFirst;

    @SerializedName("count_topping_other")
    private int countToppingOther;

    @SerializedName("background")
    private String background = "";

    @SerializedName("custom_text")
    private String customText = "";

    @SerializedName("display_on_title")
    private int displayOnTitle = 0;

    /**
     * useMultipleLabels and displayPrice start at 1, so isUseMultipleLabels and
     * isDisplayPriceDefault report true by default.
     */
    @SerializedName("use_multiple_labels")
    private int useMultipleLabels = 1;

    @SerializedName("display_price")
    private int displayPrice = 1;

    @SerializedName("not_show_tranno")
    private int notShowTranno = 0;

    @SerializedName("display_user_info")
    private int displayUserInfo = 0;

    @SerializedName("topping_line_break")
    private int toppingLineBreak = 0;

    public LogoFile() {
        // Both topping counts default to 5. Gson also runs this constructor, so stored JSON
        // without these keys keeps 5.
        this.countToppingFirst = 5;
        this.countToppingOther = 5;
    }

    public String getBackground() {
        return this.background;
    }

    public int getCountToppingFirst() {
        return this.countToppingFirst;
    }

    public int getCountToppingOther() {
        return this.countToppingOther;
    }

    public String getCustomText() {
        return this.customText;
    }

    public int getDisplayOnTitle() {
        return this.displayOnTitle;
    }

    public boolean isDisplayPriceDefault() {
        return this.displayPrice == 1;
    }

    public boolean isDisplayPriceAlt() {
        return this.displayPrice == 2;
    }

    public boolean isDisplayUserInfo() {
        return this.displayUserInfo == 1;
    }

    public boolean isNotShowTranno() {
        return this.notShowTranno == 1;
    }

    public boolean isToppingLineBreak() {
        return this.toppingLineBreak == 1;
    }

    public boolean isUseMultipleLabels() {
        return this.useMultipleLabels == 1;
    }
}
