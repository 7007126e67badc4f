/*
 * Holds one dining area's fields, each mapped by Gson from the snake_case JSON key named in its
 * annotation. Only getters are exposed, so the values come from deserialization. Being
 * Serializable, it can also be passed as a whole.
 */
package area;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A dining area of the store (row of DM_AREA, item of the cloud's area list).
 */
public class Area implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("area_id")
    private String areaId;

    @SerializedName("area_name")
    private String areaName;

    @SerializedName("description")
    private String description;

    /**
     * The initializer runs because Gson can use the implicit no-arg constructor, so JSON without
     * "active" leaves it at 1.
     */
    @SerializedName("active")
    private int active = 1;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("company_uid")
    private String companyUid;

    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("sort")
    private int sort;

    public String getId() {
        return id;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getDescription() {
        return description;
    }

    public int getActive() {
        return active;
    }

    public String getBrandUid() {
        return brandUid;
    }

    public String getStoreUid() {
        return storeUid;
    }

    public String getCompanyUid() {
        return companyUid;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public String toString() {
        // Includes only areaId and areaName, so two areas that differ only in their other fields
        // print the same.
        return "Area{" + areaId + ", " + areaName + "}";
    }
}
