/*
 * A table record filled only by Gson deserialization, since the class has getters but no setters;
 * toString shows just the table id and name, for logs.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A table of the store (row of DM_TABLE, item of the cloud's table list).
 */
public class TableRecord implements Serializable {

    /**
     * id and tableId are separate fields mapped from "id" and "table_id"; neither is derived from
     * the other here.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("table_id")
    private String tableId;

    @SerializedName("table_name")
    private String tableName;

    @SerializedName("description")
    private String description;

    /**
     * Starts at 1 and Gson keeps this initializer through the implicit no-arg constructor, so JSON
     * without "active" reads as 1 while an explicit 0 overrides it.
     */
    @SerializedName("active")
    private int active = 1;

    @SerializedName("area_id")
    private String areaId;

    @SerializedName("area_uid")
    private String areaUid;

    @SerializedName("source_id")
    private String sourceId;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("company_uid")
    private String companyUid;

    /**
     * Reads 0 when the JSON has no "sort" value.
     */
    @SerializedName("sort")
    private int sort;

    public String getId() {
        return id;
    }

    public String getTableId() {
        return tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDescription() {
        return description;
    }

    public int getActive() {
        return active;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaUid() {
        return areaUid;
    }

    public String getSourceId() {
        return sourceId;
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
        return "TableRecord{" + tableId + ", " + tableName + "}";
    }
}
