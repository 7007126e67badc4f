/*
 * Describes this device for Gson under the keys in its SerializedName annotations and persists it
 * to preferences as an encrypted JSON string. loadFromPreferences reads that string, decrypts and
 * parses it, then overwrites the local IP, app version and push token with current values, so
 * those stored fields never survive a reload. saveToPreferences first copies the first registered
 * server IP into the ViewConfig, then serializes, encrypts and stores the whole object under the
 * same key. The ViewConfig in extraData and the SyncStatus in extraInfo travel inside the same
 * JSON.
 */
package app.model.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.NetworkUtils;
import com.norrevik.fabikds.util.Preferences;

import java.io.Serializable;

import broadcast.BroadcastActions;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo implements Serializable {
    private static final String TAG = "g3.b";

    @SerializedName("id")
    private String id;

    @SerializedName("city_uid")
    private String cityUid;

    @SerializedName("company_uid")
    private String companyUid;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("store_uid")
    private String storeUid;
    
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("address")
    private String address;

    @SerializedName("push_id")
    private String pushId;

    @SerializedName("description")
    private String description;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("brand_id")
    private String brandId;

    @SerializedName("md_store_id")
    private String mdStoreId;

    @SerializedName("company_id")
    private String companyId;

    @SerializedName("active")
    private int active = 1;

    @SerializedName("hardware_info")
    private String hardwareInfo;

    @SerializedName("software_info")
    private String softwareInfo;

    @SerializedName("device_code")
    private String deviceCode;

    @SerializedName("type")
    private String type;

    @SerializedName("ip_local_server")
    private String ipLocalServer;

    public static String typeKds = "KDS";
    public static String typeOrderControl = "KDS_ORDER_CONTROL";

    public static String typeMaker = "KDS_MAKER";

    @SerializedName("my_ip_local")
    private String myIpLocal;

    @SerializedName("version_app")
    private String versionApp;

    @SerializedName("extra_data")
    private ViewConfig extraData;

    @SerializedName("extra_change")
    private int extraChange = 0;

    @SerializedName("extra_info")
    private SyncStatus extraInfo;

    /**
     * Fills environment fields from the running app and device and sets the type to KDS; Gson uses
     * this no-arg constructor too, so these values remain whenever the parsed JSON omits the
     * matching key.
     */
    public DeviceInfo() {
        hardwareInfo = AppUtils.getHardwareInfo() + " Android version : " + Build.VERSION.SDK_INT;
        softwareInfo = "" + AppUtils.getSoftwareInfo(App.getInstance());
        type = typeKds;
        extraData = new ViewConfig();
        myIpLocal = NetworkUtils.getIpAddresses(true);
        versionApp = AppUtils.getAppVersion(App.getInstance());
        pushId = App.getInstance().getPreferences().getString("KEY_PUSH_TOKEN", "");

    }


    ///////////////////////////////////////load////////////////////////////////

    private static DeviceInfo parseDeviceInfo(String decryptedInfo) {
        // Starts from a fresh instance, so an empty stored string or a failed decrypt or parse
        // still yields a usable object with constructor defaults.
        DeviceInfo deviceInfo = new DeviceInfo();
        if (!"".equals(decryptedInfo)) {
            try {
                final String jsonInfo = AppUtils.decrypt(decryptedInfo);
                Gson gson = new Gson();
                deviceInfo = gson.fromJson(jsonInfo, DeviceInfo.class);
            } catch (Exception e) {
                // keep the default device info
            }
        }
        // These refreshes run after parsing on purpose: running them before fromJson would let
        // stored values overwrite the current ones.
        deviceInfo.refreshLocalIp();
        deviceInfo.refreshVersionApp();
        final String pushId = App.getInstance().getPreferences().getString("KEY_PUSH_TOKEN", "");
        deviceInfo.setPushId(pushId);
        return deviceInfo;
    }

    public static DeviceInfo loadFromPreferences() {
        Preferences preferences = App.getInstance().getPreferences();
        // A missing key reads as an empty string, which parseDeviceInfo treats as no saved data.
        String encryptedInfo = preferences.getString(BroadcastActions.DEVICE_INFO, "");
        return parseDeviceInfo(encryptedInfo);
    }

    ///////////////////////////////////////get////////////////////////////////
    public int getActive() {
        return active;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandUid() {
        return brandUid;
    }

    public String getCityUid() {
        return cityUid;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyUid() {
        return companyUid;
    }

    public String getDeviceCode() {
        // Returns an empty string instead of null, so callers can compare or concatenate without a
        // null check.
        if (deviceCode == null) {
            return "";
        }
        return deviceCode;
    }

    public ViewConfig getExtraData() {
        // Recreates the ViewConfig when the field is null, for example after setExtraData(null) or
        // an explicit null in the JSON, so this getter and getViewConfig never return null.
        if (extraData == null) {
            extraData = new ViewConfig();
        }
        return extraData;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMyIpLocal() {
        return myIpLocal;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreUid() {
        return storeUid;
    }

    public String getType() {
        return type;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public String getMdStoreId() {
        return mdStoreId;
    }

    ///////////////////////////////private methods///////////////////////////////////

    private void refreshLocalIp() {
        myIpLocal = NetworkUtils.getIpAddresses(true);
    }

    private void refreshVersionApp() {
        versionApp = AppUtils.getAppVersion(App.getInstance());
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setExtraData(ViewConfig extraData) {
        this.extraData = extraData;
        // Marks that the view config was replaced; the flag is serialized as extra_change, and
        // nothing here resets it to 0.
        this.extraChange = 1;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExtraInfo(SyncStatus extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreUid(String storeUid) {
        this.storeUid = storeUid;
    }

    /**
     * Compares against the static type strings, so a null or unknown type makes all three type
     * checks false.
     */
    public boolean isKdsType() {
        return typeKds.equals(this.type);
    }

    public boolean isMakerType() {
        return typeMaker.equals(this.type);
    }

    public boolean isOrderControlType() {
        return typeOrderControl.equals(this.type);
    }






    ////////////////////////////save//////////////////////////////////
    public void saveToPreferences(Context context) {
        // ipLocalServer holds a comma-separated list; only its first entry, trimmed, is copied.
        // For example " hostA , hostB" stores hostA in the ViewConfig.
        if (!TextUtils.isEmpty(ipLocalServer)) {
            AppLogger.logVerbose(TAG, "Ip config " + ipLocalServer);
            String[] ips = ipLocalServer.split(",");
            // A value made only of commas splits into an empty array, which this length check
            // skips.
            if (ips.length > 0) {
                String ipRegister = ips[0];
                // Done before serialization so the copied address is saved with the rest;
                // getIpServerAddress returns it unless the manual IP flag is 1.
                extraData.setIpFromServerRegister(ipRegister.trim());
            }
        }
        // Writes through a new Preferences built from the given context, while loading uses the
        // app's shared Preferences instance; both use the same key.
        Preferences preferences = new Preferences(context);
        Gson gson = new Gson();
        // Serializes the whole object, including extraData and extraInfo, and encrypts the JSON
        // before storing it.
        String data = gson.toJson(DeviceInfo.this);
        String encrypted = AppUtils.encrypt(data);

        AppLogger.logDebug("Save Usew", "Save device " + encrypted);
        preferences.putString(BroadcastActions.DEVICE_INFO, encrypted);
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setCompanyUid(String companyUid) {
        this.companyUid = companyUid;
    }

    public ViewConfig getViewConfig() {
        return getExtraData();
    }

    public void save(Context context) {
        saveToPreferences(context);
    }

    /** Label printers (cup labels) are offered on maker devices. */
    public boolean isLabelPrinterEnabled() {
        return isMakerType();
    }
}
