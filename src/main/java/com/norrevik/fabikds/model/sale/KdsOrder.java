/*
 * Gson-mapped kitchen order wrapping a Sale together with its order, transaction, table and source
 * ids, a status, a creation time and a foodbook order id. The Sale can be set directly or
 * round-tripped as a JSON string through the app's shared Gson instance, using getDataAsJson and
 * setDataFromJson.
 */
package com.norrevik.fabikds.model.sale;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;

public class KdsOrder {
    @SerializedName(value="id_order")
    private String idOrder;
    @SerializedName(value="data")
    private Sale data;
    @SerializedName(value="tran_id")
    private String tranId;
    @SerializedName(value="table_id")
    private String tableId;
    @SerializedName(value="source_id")
    private String sourceId;
    /**
     * New orders start in "COOKING"; a JSON status key or setStatus replaces it.
     */
    @SerializedName(value="status")
    private String status = "COOKING";
    /**
     * Epoch milliseconds at the moment of construction; setCreatedAt or a created_at key overrides
     * it.
     */
    @SerializedName(value="created_at")
    private long createdAt = System.currentTimeMillis();
    @SerializedName(value="foodbook_order_id")
    private String foodbookOrderId = "";

    public long getCreatedAt() {
        return this.createdAt;
    }

    public Sale getData() {
        return this.data;
    }

    public String getFoodbookOrderId() {
        return this.foodbookOrderId;
    }

    public String getIdOrder() {
        return this.idOrder;
    }

    /**
     * Serializes data with the app's Gson; a null data yields the JSON text "null".
     */
    public String getDataAsJson() {
        return App.getInstance().getGson().toJson(this.data);
    }
    public String getSourceId() {
        return this.sourceId;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTableId() {
        return this.tableId;
    }

    public String getTranId() {
        return this.tranId;
    }

    public void setCreatedAt(long l) {
        this.createdAt = l;
    }

    public void setData(Sale sale) {
        this.data = sale;
    }

    /**
     * If parsing throws, the stack trace is printed and data keeps its previous value instead of
     * the exception propagating.
     */
    public void setDataFromJson(String string) {
        try {
            this.data = App.getInstance().getGson().fromJson(string, Sale.class);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setFoodbookOrderId(String string) {
        this.foodbookOrderId = string;
    }

    public void setIdOrder(String string) {
        this.idOrder = string;
    }


    public void setSourceId(String string) {
        this.sourceId = string;
    }

    public void setStatus(String string) {
        this.status = string;
    }

    public void setTableId(String string) {
        this.tableId = string;
    }

    public void setTranId(String string) {
        this.tranId = string;
    }

    public KdsOrder() {

    }
}
