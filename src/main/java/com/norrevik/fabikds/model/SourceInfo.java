/*
 * Describes a source record: its id, source id and name, a description, brand, company and store
 * ids, and creator and updater fields, mapped by Gson from snake_case JSON keys. The class has no
 * explicit constructor, so Gson creates each instance through the implicit no-arg constructor. As
 * a result, the defaults set on the fields below apply whenever a key is missing from the JSON.
 */
package com.norrevik.fabikds.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SourceInfo implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("source_id")
    private String sourceId;

    @SerializedName("source_name")
    private String sourceName;


    @SerializedName("description")
    private String description;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("company_uid")
    private String companyUid;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("updated_by")
    private String updatedBy;

    /**
     * Defaults to 1 when the JSON omits "active"; any explicit value, including 0, replaces it.
     */
    @SerializedName("active")
    private int active = 1;

    /**
     * Defaults to 0 when the JSON omits "is_fb"; setIsFb or the JSON can change it.
     */
    @SerializedName("is_fb")
    private int isFb = 0;

    public int getActive() {
        return active;
    }

    public String getBrandUid() {
        return brandUid;
    }

    public String getCompanyUid() {
        return companyUid;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getIsFb() {
        return isFb;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setBrandUid(String brandUid) {
        this.brandUid = brandUid;
    }

    public void setCompanyUid(String companyUid) {
        this.companyUid = companyUid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFb(int isFb) {
        this.isFb = isFb;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

}
