/*
 * Records revision numbers for one table, store and brand: a server revision and a local revision,
 * keyed by table name and id. Gson maps all of these from snake_case JSON keys.
 */
package com.norrevik.fabikds.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TableRevision implements Serializable {

    /**
     * Starts as an empty string rather than null when the key is missing, because Gson builds the
     * object through the implicit no-arg constructor.
     */
    @SerializedName("table_name")
    private String tableName = "";

    @SerializedName("id")
    private String id;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("brand_uid")
    private String brandUid;

    /**
     * A new object starts with serverRevision 1 and localRevision -1. The two therefore differ
     * until a setter or the JSON changes one of them.
     */
    @SerializedName("server_revision")
    private long serverRevision = 1;

    @SerializedName("local_revision")
    private long localRevision = -1;

    public String getBrandUid() {
        return brandUid;
    }

    public String getId() {
        return id;
    }

    public long getLocalRevision() {
        return localRevision;
    }

    public long getServerRevision() {
        return serverRevision;
    }

    public String getStoreUid() {
        return storeUid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setBrandUid(String brandUid) {
        this.brandUid = brandUid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalRevision(long localRevision) {
        this.localRevision = localRevision;
    }

    public void setServerRevision(long serverRevision) {
        this.serverRevision = serverRevision;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }


}
