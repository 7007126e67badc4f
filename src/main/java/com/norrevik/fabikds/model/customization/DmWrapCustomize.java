/*
 * Wraps a customization group: its id, name, description, brand, company and store ids, a nested
 * CustomizationData and a string list, as Gson maps them. The nested data and the list leave the
 * object only as JSON text. Each call re-serializes them through the app-wide Gson instance.
 */
package com.norrevik.fabikds.model.customization;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;

import java.io.Serializable;
import java.util.ArrayList;

public class DmWrapCustomize implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("data")
    private CustomizationData data;

    @SerializedName("description")
    private String description;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("company_uid")
    private String companyUid;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("list_item")
    private ArrayList<String> listItem;

    @SerializedName("include_item_custom")
    private int includeItemCustom;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("updated_by")
    private String updatedBy;

    /**
     * When the JSON omits them, active defaults to 1 and applyWithStore to 0, since Gson uses the
     * implicit no-arg constructor.
     */
    @SerializedName("active")
    private int active = 1;

    @SerializedName("apply_with_store")
    private int applyWithStore = 0;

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

    /**
     * Returns the text "null" when data is null, as Gson does for a null source.
     */
    public String getDataJson() {
        return App.getInstance().getGson().toJson(data);
    }

    /**
     * A list holding "a" and "b" comes back as ["a","b"]; a null list gives "null".
     */
    public String getListItemJson() {
        return App.getInstance().getGson().toJson(listItem);
    }

    public String getName() {
        return name;
    }
}
