/*
 * A Gson-serialized completion record for a whole order and its item records, filled by setters
 * and stamped by prepare, which takes the process time from the order date instead of a creation
 * time. prepare stamps only this object, so each TrackItemLog in items needs its own prepare call.
 */
package tracklog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A completed order with its lines, as reported to the cloud.
 */
public class TrackOrder implements Serializable {

    @SerializedName("tran_id")
    private String tranId;

    @SerializedName("tran_no")
    private String tranNo;

    @SerializedName("table_id")
    private String tableId;

    @SerializedName("table_name")
    private String tableName;

    @SerializedName("area_id")
    private String areaId;

    @SerializedName("amount")
    private double amount;

    @SerializedName("source_deli")
    private String sourceDeli;

    /**
     * Milliseconds; 0 or less means unknown and gives a process time of 0.
     */
    @SerializedName("tran_date")
    private long tranDate;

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
     * Kept by reference, so items added to the list after setItems are serialized too.
     */
    @SerializedName("items")
    private ArrayList<TrackItemLog> items;

    /**
     * Stamps the record: the track time is the completion time (now when none was set) and the
     * process time the milliseconds from the order's date to completion.
     */
    public void prepare() {
        // The chosen time is written back, so later calls report the same completion time.
        if (updatedAt <= 0) updatedAt = System.currentTimeMillis();
        trackTime = updatedAt;
        // Example: tranDate 10,000 and updatedAt 70,000 give 60,000 ms; a tranDate after updatedAt
        // gives 0.
        processTime = tranDate > 0 ? Math.max(0, updatedAt - tranDate) : 0;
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

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSourceDeli(String sourceDeli) {
        this.sourceDeli = sourceDeli;
    }

    public void setTranDate(long tranDate) {
        this.tranDate = tranDate;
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

    public void setItems(ArrayList<TrackItemLog> items) {
        this.items = items;
    }
}
