/*
 * A Gson-serialized completion record for one item line, filled through setters and then stamped
 * by prepare, which derives the track and process times from the creation and completion times.
 * The only getter is getTrackTime; every other value leaves through serialization, so prepare must
 * run before the record is sent, or both derived times stay 0.
 */
package tracklog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One completed item (or partial quantity of it) as reported to the cloud.
 */
public class TrackItemLog implements Serializable {

    @SerializedName("tran_id")
    private String tranId;

    @SerializedName("tran_no")
    private String tranNo;

    @SerializedName("table_id")
    private String tableId;

    @SerializedName("table_name")
    private String tableName;

    @SerializedName("item_id")
    private String itemId;

    @SerializedName("item_name")
    private String itemName;

    @SerializedName("id_detail_order")
    private String idDetailOrder;

    /**
     * A double, so a partial quantity keeps its fraction.
     */
    @SerializedName("quantity")
    private double quantity;

    /**
     * Milliseconds, like updatedAt; 0 or less means unknown and gives a process time of 0.
     */
    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("track_time")
    private long trackTime;

    @SerializedName("process_time")
    private long processTime;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("brand_id")
    private String brandId;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("company_id")
    private String companyId;

    /**
     * Stamps the record: the track time is the completion time (now when none was set) and the
     * process time the milliseconds from creation to completion.
     */
    public void prepare() {
        // The chosen time is written back into updatedAt, so later prepare calls keep the same
        // completion time.
        if (updatedAt <= 0) updatedAt = System.currentTimeMillis();
        trackTime = updatedAt;
        // Example: createdAt 1,000 and updatedAt 4,500 give 3,500 ms; an updatedAt before
        // createdAt gives 0 instead of a negative time.
        processTime = createdAt > 0 ? Math.max(0, updatedAt - createdAt) : 0;
    }

    public long getTrackTime() {
        return trackTime;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setTranNo(String tranNo) {
        this.tranNo = tranNo;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setIdDetailOrder(String idDetailOrder) {
        this.idDetailOrder = idDetailOrder;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
