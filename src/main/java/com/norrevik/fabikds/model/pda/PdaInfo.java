/*
 * Serializable Gson payload carrying store, company and brand uids plus a PdaConfig. The uids are
 * taken from the app's DeviceInfo data store at construction time.
 */
package com.norrevik.fabikds.model.pda;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;

import app.model.config.DeviceInfo;

import java.io.Serializable;

public class PdaInfo
implements Serializable {
    @SerializedName(value = "store_uid")
    private String storeUid;
    @SerializedName(value = "company_uid")
    private String companyUid;
    @SerializedName(value = "brand_uid")
    private String brandUid;
    @SerializedName(value = "config")
    private PdaConfig config = new PdaConfig();

    public PdaConfig getConfig() {
        return this.config;
    }

    /**
     * App.getInstance() must be ready before construction. Gson also runs this constructor, so
     * JSON values then overwrite these uids.
     */
    public PdaInfo() {
        DeviceInfo dataStore = App.getInstance().getDataStore();
        this.storeUid = dataStore.getStoreUid();
        this.companyUid = dataStore.getCompanyUid();
        this.brandUid = dataStore.getBrandUid();
    }
}
