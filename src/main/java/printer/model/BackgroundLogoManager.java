/*
 * Bill and label print settings held as one object. Gson serializes it, AppUtils encodes the JSON,
 * and the result is stored under the preference key KEY_BILL_TEMPLATE. load reverses that path
 * through parseTemplate. Nested settings objects start from their own defaults. getMiniTemplate
 * derives a mini point-of-sale template from the bill settings on first use.
 */
package printer.model;

import android.content.Context;

import com.google.gson.Gson;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.Preferences;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class BackgroundLogoManager implements Serializable {
    @SerializedName("extra_pos_mini")
    private MiniPosTemplate extraPosMini;

    @SerializedName("id")
    private String templateId;

    @SerializedName("logo")
    private String logo;

    @SerializedName("extra_data")
    private BillExtraData extraData = new BillExtraData();

    @SerializedName("extra_config")
    private ExtraConfig extraConfig = new ExtraConfig();

    @SerializedName("extra_bill_template_3")
    private BillTemplate3 extraBillTemplate3 = new BillTemplate3();

    @SerializedName("extra_bill_template_4")
    private BillTemplate4 extraBillTemplate4 = new BillTemplate4();

    @SerializedName("extra_order_note")
    private OrderNoteSettings extraOrderNote = new OrderNoteSettings();

    @SerializedName("extra_label")
    private LogoFile extraLabel = new LogoFile();

    // The stored template is encoded; on any parse failure the defaults are returned.
    private static BackgroundLogoManager parseTemplate(String templateStr) {
        BackgroundLogoManager template = new BackgroundLogoManager();
        // An empty string, which load receives when nothing is stored, skips decoding and returns
        // a freshly constructed object.
        if (!"".equals(templateStr)) {
            try {
                templateStr = AppUtils.decode(templateStr);
                // Gson creates the object through the no-argument constructor, so nested settings
                // whose keys are absent from the stored JSON keep their initializer defaults.
                template = (BackgroundLogoManager) new Gson().fromJson(templateStr, BackgroundLogoManager.class);
            } catch (Exception e) {
            }
        }
        return template;
    }

    public BillExtraData getExtraData() {
        return this.extraData;
    }

    public BillTemplate3 getExtraBillTemplate3() {
        return this.extraBillTemplate3;
    }

    public LogoFile getExtraLabel() {
        return this.extraLabel;
    }

    public OrderNoteSettings getExtraOrderNote() {
        return this.extraOrderNote;
    }

    // Built once; device types 1 and 2 keep an empty template, others copy the bill settings.
    public MiniPosTemplate getMiniTemplate() {
        int deviceType = App.getInstance().getStorage().getSettings().getDeviceType();
        // The result is cached in extraPosMini, which is also serialized as extra_pos_mini, so
        // once saved and reloaded the stored template is returned and no fields are copied again.
        if (this.extraPosMini == null) {
            this.extraPosMini = new MiniPosTemplate();
            if (deviceType == 1 || deviceType == 2) {
                // The empty template stays cached here, so later calls return it even if the
                // device type changes.
                return this.extraPosMini;
            }
            this.extraPosMini.setLogo(this.logo);
            this.extraPosMini.setCustomText1(this.extraData.getCustomText1());
            // getCustomText2 substitutes the default string resource when the text is empty, so
            // the copy holds that text rather than an empty value.
            this.extraPosMini.setCustomText2(this.extraData.getCustomText2());
            this.extraPosMini.setApplyNewLogoTemplate(this.extraData.isApplyNewLogoTemplate());
            this.extraPosMini.setEnableCashChange(this.extraData.isEnableCashChange());
            // Font size rate is fixed at 180 rather than copied from the bill settings, whose
            // default is 100.
            this.extraPosMini.setFontSizeRate(180);
            this.extraPosMini.setQrContent(this.extraData.getQrContent());
            this.extraPosMini.setQrTitle(this.extraData.getQrTitle());
            this.extraPosMini.setEnableQrCode(this.extraData.isEnableQrCode());
            this.extraPosMini.setShowVoucherGift(this.extraData.isShowVoucherGift());
        }
        return this.extraPosMini;
    }

    public void save(Context c) {
        Preferences preferences = App.getInstance().getPreferences();
        // The whole object is serialized, including the nested settings and any cached mini
        // template.
        String templateStr = new Gson().toJson(this);
        // The encoding must match AppUtils.decode in parseTemplate, otherwise the next load cannot
        // read it back.
        templateStr = AppUtils.encode(templateStr);
        AppLogger.logDebug("Save Usew", "Save store ");
        // Overwrites any template already stored under this key.
        preferences.put("KEY_BILL_TEMPLATE", templateStr);
    }

    public static BackgroundLogoManager load() {
        // A missing key yields an empty string, which parseTemplate maps to a default object.
        String template = App.getInstance().getPreferences().getString("KEY_BILL_TEMPLATE", "");
        return parseTemplate(template);
    }
}
