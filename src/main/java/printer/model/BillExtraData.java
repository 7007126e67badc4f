/*
 * Bill print options serialized by Gson under snake_case keys: two custom texts, QR content and
 * title, a font size rate and several display switches. Booleans default to off except
 * enableTopping, the int switches start at 0, and the constructor sets fontSizeRate to 100.
 * getCustomText2 substitutes a string resource when the second text is empty. BillTemplate3,
 * BillTemplate4 and MiniPosTemplate extend it with a logo field.
 */
package printer.model;

import android.text.TextUtils;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class BillExtraData implements Serializable {

    @SerializedName("apply_new_logo_template")
    private boolean applyNewLogoTemplate;

    @SerializedName("custom_text_1")
    private String customText1;

    @SerializedName("custom_text_2")
    private String customText2;

    /**
     * 100 by default from the constructor; getMiniTemplate sets 180 on mini templates.
     */
    @SerializedName("font_size_rate")
    private int fontSizeRate;

    /**
     * QR strings start empty rather than null, so readers get an empty string unless a setter or
     * stored JSON replaces it.
     */
    @SerializedName("qr_content")
    private String qrContent = "";

    @SerializedName("qr_title")
    private String qrTitle = "";

    @SerializedName("enable_qr_code")
    private boolean enableQrCode = false;

    @SerializedName("enable_cash_change")
    private boolean enableCashChange = false;

    @SerializedName("enable_topping")
    private boolean enableTopping = true;

    @SerializedName("enable_discount")
    private boolean enableDiscount = false;

    @SerializedName("show_voucher_gift")
    private boolean showVoucherGift = false;

    @SerializedName("show_payment_id")
    private boolean showPaymentId = false;

    @SerializedName("show_count_item_bill")
    private int showCountItemBill = 0;

    @SerializedName("enable_border_bill")
    private int enableBorderBill = 0;

    @SerializedName("show_customer_phone")
    private int showCustomerPhone = 0;

    /**
     * Gson runs this no-argument constructor, so keys missing from stored JSON keep these values.
     */
    public BillExtraData() {
        this.applyNewLogoTemplate = false;
        this.fontSizeRate = 100;
    }

    public int getFontSizeRate() {
        return this.fontSizeRate;
    }

    public String getQrContent() {
        return this.qrContent;
    }

    public String getQrTitle() {
        return this.qrTitle;
    }

    public String getCustomText1() {
        return this.customText1;
    }

    // Falls back to the default text resource when unset.
    public String getCustomText2() {
        // TextUtils.isEmpty treats null and an empty string alike, so a text never set and one
        // saved empty both fall back. customText1 has no such fallback and can be null.
        if (TextUtils.isEmpty(this.customText2)) {
            return App.getInstance().getStringById(R.string.printer_ext2);
        }
        return this.customText2;
    }

    public boolean isApplyNewLogoTemplate() {
        return this.applyNewLogoTemplate;
    }

    public boolean isEnableCashChange() {
        return this.enableCashChange;
    }

    public boolean isEnableQrCode() {
        return this.enableQrCode;
    }

    public boolean isShowVoucherGift() {
        return this.showVoucherGift;
    }

    public void setApplyNewLogoTemplate(boolean applyNewLogoTemplate) {
        this.applyNewLogoTemplate = applyNewLogoTemplate;
    }

    public void setEnableCashChange(boolean enableCashChange) {
        this.enableCashChange = enableCashChange;
    }

    public void setEnableQrCode(boolean enableQrCode) {
        this.enableQrCode = enableQrCode;
    }

    public void setFontSizeRate(int fontSizeRate) {
        this.fontSizeRate = fontSizeRate;
    }

    public void setQrContent(String qrContent) {
        this.qrContent = qrContent;
    }

    public void setQrTitle(String qrTitle) {
        this.qrTitle = qrTitle;
    }

    public void setShowVoucherGift(boolean showVoucherGift) {
        this.showVoucherGift = showVoucherGift;
    }

    public void setCustomText1(String customText1) {
        this.customText1 = customText1;
    }

    public void setCustomText2(String customText2) {
        this.customText2 = customText2;
    }
}
