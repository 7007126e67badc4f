/*
 * Holds the store record as Gson maps it, saved as plain JSON under one preferences key and read
 * back by load, which returns an empty instance when nothing valid is stored. Getters fill gaps:
 * the POS name falls back to the store name, the currency to "VND", and missing nested settings to
 * new default objects.
 */
package store;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.Preferences;

import java.io.Serializable;

import storage.CutoffConfig;

/**
 * The store this device belongs to, as the cloud returns it; kept in preferences as JSON.
 */
public class StoreInfo implements Serializable {
    private static final String KEY = "STORE_INFO";

    @SerializedName("store_name")
    private String storeName;

    @SerializedName("pos_name")
    private String posName;

    @SerializedName("address")
    private String address;

    @SerializedName("phone")
    private String phone;

    @SerializedName("currency")
    private String currency;

    @SerializedName("cutoff_config")
    private CutoffConfig cutoffConfig;

    @SerializedName("settings")
    private StoreSettings settings;

    public static StoreInfo load() {
        String json = App.getInstance().getPreferences().getString(KEY, "");
        StoreInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A malformed value is printed and then treated like a missing one.
                info = new Gson().fromJson(json, StoreInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info != null ? info : new StoreInfo();
    }

    public void saveToPreferences(Context context) {
        new Preferences(context).putString(KEY, new Gson().toJson(this));
    }

    public String getName() {
        return storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getPosName() {
        // A null or empty POS name gives the store name, which may itself be null.
        return TextUtils.isEmpty(posName) ? storeName : posName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getCurrency() {
        // A null or empty currency gives "VND".
        return TextUtils.isEmpty(currency) ? "VND" : currency;
    }

    public String getCurrencyCode() {
        return getCurrency();
    }

    public CutoffConfig getCutoffConfig() {
        // The default returned here is new on every call and not kept, so changes made to it are
        // lost; all its values are 0.
        return cutoffConfig != null ? cutoffConfig : new CutoffConfig();
    }

    public StoreSettings getSettings() {
        // Same rule as getCutoffConfig: a new StoreSettings each time, not stored.
        return settings != null ? settings : new StoreSettings();
    }

    /** Store-wide settings; device_type selects how the printed logo is laid out. */
    public static class StoreSettings implements Serializable {
        /**
         * Reads 0 when the settings object or this field is missing.
         */
        @SerializedName("device_type")
        private int deviceType;

        public int getDeviceType() {
            return deviceType;
        }
    }
}
