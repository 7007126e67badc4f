/*
 * Holds per-device display and behaviour settings that travel inside the JSON of DeviceInfo. Most
 * flags are stored as int 1 or 0; boolean setters convert, and is-getters compare with 1, so any
 * value other than 1 reads as off. Tab visibility uses two int bit masks that are changed by
 * adding or subtracting powers of two and read with a bitwise AND. Several methods are aliases
 * that delegate to another getter or setter, so both names read and write the same field.
 */
package app.model.config;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Display settings mapped by the keys in the SerializedName annotations; int flags use 1 for on.
 */
public class ViewConfig implements Serializable {

    @SerializedName("version_minimum")
    private String versionMinimum;

    /**
     * Default 2; returned unchanged by both getDeviceType and getMode.
     */
    @SerializedName("device_type_local")
    private int deviceTypeLocal = 2;

    @SerializedName("ip_server")
    private String ipServer = "";

    /**
     * When 1, getIpServerAddress returns the manually entered ipServer; any other value selects
     * ipFromServerRegister, which DeviceInfo fills from the server's list.
     */
    @SerializedName("use_ip_server_manual")
    private int useIpServerManual = 0;

    @SerializedName("ip_from_server_register")
    private String ipFromServerRegister = "";

    /**
     * Holds the text NOTIFI when return notifications are on and an empty string after
     * setConfigReturnItem(false); isConfigReturnItem tests for NOTIFI exactly.
     */
    @SerializedName("return_item_config")
    private String returnItemConfig = "NOTIFI";

    /**
     * Unlike the neighbouring flags, this one is a real boolean in the JSON.
     */
    @SerializedName("config_order_ta")
    private boolean configOrderTa = false;

    @SerializedName("kds_view_name")
    private String kdsViewName;

    @SerializedName("text_header_size")
    private int textHeaderSize = 50;

    @SerializedName("text_content_size")
    private int textContentSize = 35;

    @SerializedName("text_header_color_ser")
    private String textHeaderColorSer = "#AEED68";

    @SerializedName("text_header_color_per")
    private String textHeaderColorPer = "#cfcfcf";

    @SerializedName("text_content_color_per")
    private String textContentColorPer = "#cfcfcf";

    @SerializedName("text_content_color_ser")
    private String textContentColorSer = "#AEED68";

    @SerializedName("back_ground")
    private String backGround = "";

    @SerializedName("text_color_title")
    private String textColorTitle = "#cfcfcf";

    @SerializedName("title_config")
    private String titleConfig = "Welcome to Acme";

    @SerializedName("time_repeat")
    private int timeRepeat = 30;

    @SerializedName("voice_reading")
    private String voiceReading = "vi";

    /**
     * Kept as a string, not a number, in both the field and its getter.
     */
    @SerializedName("text_size")
    private String textSize = "1";

    @SerializedName("dual_screen_enable")
    private int dualScreenEnable = 0;

    @SerializedName("enable_item_type")
    private int enableItemType = 0;

    @SerializedName("column_sale")
    private int columnSale = 0;

    @SerializedName("apply_sources")
    private String applySources = "";

    @SerializedName("auto_clear_ticket_maker")
    private int autoClearTicketMaker = 0;

    @SerializedName("enable_tab_return_item")
    private int enableTabReturnItem = 0;

    @SerializedName("display_statics_showing_topping")
    private int displayStaticsShowingTopping = 0;

    // Bit flags, one bit per tab
    @SerializedName("enable_tab_fillter")
    private int enableTabFillter = 30;

    // Bit flags, one bit per sub tab
    @SerializedName("enable_sub_tab_detail")
    private int enableSubTabDetail = 30;

    @SerializedName("enable_tab_detail")
    private int enableTabDetail = 1;

    @SerializedName("enable_tab_ticket")
    private int enableTabTicket = 1;

    @SerializedName("enable_tab_returns")
    private int enableTabReturns = 1;

    @SerializedName("enable_tab_cancel")
    private int enableTabCancel = 1;

    /**
     * Also read back as long through getOrangeThresholdMinutes and getRedThresholdMinutes.
     */
    @SerializedName("time_warning_yellow")
    private int timeWarningYellow = 15;

    @SerializedName("time_warning_red")
    private int timeWarningRed = 30;

    @SerializedName("sound_config")
    private int soundConfig = 0;

    @SerializedName("config_detail_table_info_item")
    private int configDetailTableInfoItem = 1;

    @SerializedName("config_detail_item_info_table")
    private int configDetailItemInfoTable = 1;

    @SerializedName("config_detail_table_horizontal")
    private int configDetailTableHorizontal = 1;

    public boolean isEnableItemType() {
        return enableItemType == 1;
    }

    public void setColumnSale(int columnSale) {
        this.columnSale = columnSale;
    }

    public void setConfigDetailItemInfoTable(boolean configDetailItemInfoTable) {
        // Converts true to 1 and false to 0; the matching is-getter treats only 1 as true.
        this.configDetailItemInfoTable = configDetailItemInfoTable ? 1 : 0;
    }

    public void setConfigDetailTableHorizontal(boolean configDetailTableHorizontal) {
        this.configDetailTableHorizontal = configDetailTableHorizontal ? 1 : 0;
    }

    public void setConfigDetailTableInfoItem(boolean configDetailTableInfoItem) {
        this.configDetailTableInfoItem = configDetailTableInfoItem ? 1 : 0;
    }

    public void setConfigOrderTa(boolean configOrderTa) {
        this.configOrderTa = configOrderTa;
    }

    public void setDisplayStaticsShowingTopping(boolean displayStaticsShowingTopping) {
        this.displayStaticsShowingTopping = displayStaticsShowingTopping ? 1 : 0;
    }

    public void setDualScreenEnable(boolean dualScreenEnable) {
        this.dualScreenEnable = dualScreenEnable ? 1 : 0;
    }

    public void setEnableItemType(boolean enableItemType) {
        this.enableItemType = enableItemType ? 1 : 0;
    }

    /**
     * Adds or subtracts the bit of the given sub tab
     *
     * @param enable    enable status
     * @param itemIndex bit index of the item
     */
    public void setSubTabDetailFlag(boolean enable, int itemIndex) {
        // Adds or subtracts 2 to the power itemIndex rather than setting or clearing the bit, so
        // enabling assumes the bit is clear and disabling assumes it is set. Default 30 is binary
        // 11110: enabling index 0 gives 31, and disabling index 1 gives 28.
        if (enable) {
            // An itemIndex from 0 to 30 gives a power of two that fits the int field exactly.
            enableSubTabDetail += (int) Math.pow(2, itemIndex);
        } else {
            enableSubTabDetail -= (int) Math.pow(2, itemIndex);
        }
    }

    /**
     * Adds or subtracts the bit of the given tab
     *
     * @param enable    enable status
     * @param itemIndex bit index of the item
     */
    public void setTabFilterFlag(boolean enable, int itemIndex) {
        // Same arithmetic as the sub tab mask, applied to enableTabFillter; both masks start at
        // 30, so index 0 is off and indexes 1 to 4 are on.
        if (enable) {
            enableTabFillter += (int) Math.pow(2, itemIndex);
        } else {
            enableTabFillter -= (int) Math.pow(2, itemIndex);
        }
    }

    public void setIpFromServerRegister(String ipFromServerRegister) {
        this.ipFromServerRegister = ipFromServerRegister;
    }

    /**
     * ipKdsView is declared further down with the getters; setKdsIpLocal delegates here.
     */
    public void setIpKdsView(String ipKdsView) {
        this.ipKdsView = ipKdsView;
    }

    public void setKdsViewName(String kdsViewName) {
        this.kdsViewName = kdsViewName;
    }

    public void setSoundConfig(int soundConfig) {
        this.soundConfig = soundConfig;
    }

    public void setApplySources(String applySources) {
        this.applySources = applySources;
    }

    public void setTimeWarningRed(int timeWarningRed) {
        this.timeWarningRed = timeWarningRed;
    }

    public void setTimeWarningYellow(int timeWarningYellow) {
        this.timeWarningYellow = timeWarningYellow;
    }

    ///////////////////////////// get /////////////////////////////////////

    public String getBackGround() {
        return backGround;
    }

    /**
     * getColumnCount returns the same columnSale value, and setColumnSale stores any int without
     * range checks.
     */
    public int getColumnSale() {
        return columnSale;
    }

    /**
     * versionMinimum has no default and no setter, so it stays null unless the JSON supplies
     * version_minimum.
     */
    public String getVersionMinimum() {
        return versionMinimum;
    }

    @SerializedName("ip_kds_view")
    private String ipKdsView;

    public String getIpKdsView() {
        return ipKdsView;
    }

    public String getIpServerAddress() {
        // Example: with useIpServerManual 0 and ipFromServerRegister hostA, this returns hostA
        // even when ipServer holds a value.
        if (useIpServerManual == 1) {
            return ipServer;
        }
        return ipFromServerRegister;
    }

    public String getKdsViewName() {
        return kdsViewName;
    }

    public int getSoundConfig() {
        return soundConfig;
    }

    public String getApplySources() {
        return applySources;
    }

    public String getTextColorTitle() {
        return textColorTitle;
    }

    public String getTextContentColorPer() {
        return textContentColorPer;
    }

    public String getTextContentColorSer() {
        return textContentColorSer;
    }

    public String getTextHeaderColorPer() {
        return textHeaderColorPer;
    }

    public String getTextHeaderColorSer() {
        return textHeaderColorSer;
    }

    public String getTextSize() {
        return textSize;
    }

    public int getTimeWarningRed() {
        return timeWarningRed;
    }

    public int getTimeWarningYellow() {
        return timeWarningYellow;
    }

    public String getTitleConfig() {
        return titleConfig;
    }

    public String getVoiceReading() {
        return voiceReading;
    }

    public boolean isAutoClearTicketMaker() {
        return autoClearTicketMaker == 1;
    }

    public boolean isConfigDetailItemInfoTable() {
        return configDetailItemInfoTable == 1;
    }

    public boolean isConfigDetailTableHorizontal() {
        return configDetailTableHorizontal == 1;
    }

    public boolean isConfigDetailTableInfoItem() {
        return configDetailTableInfoItem == 1;
    }

    public boolean isSubTabDetailEnabled(int itemIndex) {
        // Builds the mask bit as a long and ANDs it with the widened int field; the default 30
        // gives true for index 2 (30 & 4 = 4) and false for index 0 (30 & 1 = 0).
        final long flag = (long) Math.pow(2, itemIndex);
        return (enableSubTabDetail & flag) > 0;
    }

    public boolean isTabFilterEnabled(int itemIndex) {
        // Example: after setTabFilterFlag(true, 0) on the default 30, the field is 31 and this
        // returns true for index 0.
        final long flag = (long) Math.pow(2, itemIndex);
        return (enableTabFillter & flag) > 0;
    }

    public boolean isDisplayStaticsShowingTopping() {
        return this.displayStaticsShowingTopping == 1;
    }

    public boolean isDualScreenEnabled() {
        return this.dualScreenEnable == 1;
    }

    public int getDeviceType() {
        return deviceTypeLocal;
    }

    public int getMode() {
        return deviceTypeLocal;
    }

    public int getColumnCount() {
        return columnSale;
    }

    public long getOrangeThresholdMinutes() {
        return timeWarningYellow;
    }

    public long getRedThresholdMinutes() {
        return timeWarningRed;
    }

    /**
     * isRemoteVideoEnabled and isShowItemList only delegate, so they change whenever
     * dualScreenEnable or configDetailTableInfoItem changes.
     */
    public boolean isRemoteVideoEnabled() {
        return isDualScreenEnabled();
    }

    public boolean isShowItemList() {
        return isConfigDetailTableInfoItem();
    }

    public boolean isConfigReturnItem() {
        return "NOTIFI".equals(returnItemConfig);
    }

    public void setConfigReturnItem(boolean notify) {
        this.returnItemConfig = notify ? "NOTIFI" : "";
    }

    public void setDualScreenEnabled(boolean enabled) {
        setDualScreenEnable(enabled);
    }

    public void setKdsIpLocal(String ip) {
        setIpKdsView(ip);
    }

    /**
     * These delegate to the flag setters, so the same add-or-subtract assumption applies.
     */
    public void setSubTabDetailEnabled(boolean enable, int itemIndex) {
        setSubTabDetailFlag(enable, itemIndex);
    }

    public void setTabFilterEnabled(boolean enable, int itemIndex) {
        setTabFilterFlag(enable, itemIndex);
    }
}
