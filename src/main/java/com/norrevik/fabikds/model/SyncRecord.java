/*
 * Pairs a numeric id with a table name and a data string, mapped by Gson from the "id",
 * "table_name" and "data" JSON keys.
 */
package com.norrevik.fabikds.model;

import com.google.gson.annotations.SerializedName;

public class SyncRecord {
    @SerializedName("id")
    private long id;

    @SerializedName("table_name")
    private String tableName;

    /**
     * Kept as a plain string; nothing in this class parses it.
     */
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

    public long getId() {
        return id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
