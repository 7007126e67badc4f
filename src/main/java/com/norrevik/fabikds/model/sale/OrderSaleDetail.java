/*
 * Gson-mapped line of a kitchen order: one item with its quantity, status, table, transaction and
 * employee details, an embedded SaleDetail2 payload and a nested list of child details of the same
 * type. The no-argument constructor seeds defaults, while the copy constructor and
 * copyListSaleDetail make shallow duplicates. The embedded payload can be set directly or passed
 * as JSON through the app's shared Gson instance. getLastFiveTranId derives a short form of the
 * transaction id.
 */
package com.norrevik.fabikds.model.sale;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;

import java.util.ArrayList;

public class OrderSaleDetail {
    @SerializedName(value = "id_order")
    private String idOrder;
    @SerializedName(value = "id_detail_order")
    private String idDetailOrder;
    @SerializedName(value = "tran_id")
    private String tranId;
    @SerializedName(value = "status")
    private String status;
    @SerializedName(value = "quantity")
    private double quantity;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "item_id")
    private String itemId;
    @SerializedName(value = "item_type_id")
    private String itemTypeId;
    @SerializedName(value = "item_type_name")
    private String itemTypeName;
    @SerializedName(value = "table_name")
    private String tableName;
    @SerializedName(value = "table_id")
    private String tableId;
    @SerializedName(value = "source_id")
    private String sourceId;
    /**
     * Order and transaction numbers default to empty strings in the no-argument constructor, so a
     * new detail does not report null for them.
     */
    @SerializedName(value = "order_no")
    private String orderNo;
    @SerializedName(value = "tran_no")
    private String tranNo;
    @SerializedName(value = "created_at")
    private long createdAt;
    @SerializedName(value = "employee_name")
    private String employeeName;
    /**
     * Epoch milliseconds. The no-argument constructor sets this and createdAt to the current time,
     * while timeCooking starts at 0.
     */
    @SerializedName(value = "tran_date_sale")
    private long tranDateSale;
    @SerializedName(value = "time_cooking")
    private long timeCooking;
    @SerializedName(value = "id_sale_detail")
    private String idSaleDetail;
    @SerializedName(value = "value_detail")
    private String valueDetail;
    @SerializedName(value = "device_code")
    private String deviceCode;
    @SerializedName(value = "foodbook_order_id")
    private String foodbookOrderId;
    @SerializedName(value = "employee_id")
    private String employeeId;
    @SerializedName(value = "data")
    private SaleDetail2 data;
    /**
     * Child details of the same type. The copy constructor shares this list rather than copying
     * it, so copyListSaleDetail is how to get independent child objects.
     */
    @SerializedName(value = "list_sale_detail")
    private ArrayList<OrderSaleDetail> listSaleDetail;
    /**
     * Completion flag, false for new details. The copy constructor does not copy it, so every copy
     * starts at false.
     */
    @SerializedName(value = "is_done")
    private boolean isDone;

    /**
     * Builds a new list holding one copy-constructed OrderSaleDetail per child, so child fields
     * can change without touching the originals. Each copy still shares its data and its nested
     * list with its source. listSaleDetail must not be null, or the loop throws
     * NullPointerException.
     */
    public ArrayList copyListSaleDetail() {
        ArrayList<OrderSaleDetail> copies = new ArrayList<OrderSaleDetail>();
        for (OrderSaleDetail detail : this.listSaleDetail) {
            copies.add(new OrderSaleDetail(detail));
        }
        return copies;
    }

    public boolean isDone() {
        return this.isDone;
    }

    public void setCreatedAt(long l) {
        this.createdAt = l;
    }

    public void setData(SaleDetail2 saleDetail2) {
        this.data = saleDetail2;
    }

    /**
     * Parses JSON into the SaleDetail2 payload with the app's Gson. On any exception the stack
     * trace is printed and data keeps its old value.
     */
    public void setDataFromJson(String string) {
        try {
            this.data = App.getInstance().getGson().fromJson(string, SaleDetail2.class);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setDeviceCode(String string) {
        this.deviceCode = string;
    }

    public void setDone(boolean bl) {
        this.isDone = bl;
    }

    public void setEmployeeName(String string) {
        this.employeeName = string;
    }


    public void setFoodbookOrderId(String string) {
        this.foodbookOrderId = string;
    }
    public void setIdDetailOrder(String string) {
        this.idDetailOrder = string;
    }
    public void setIdOrder(String string) {
        this.idOrder = string;
    }
    public void setIdSaleDetail(String string) {
        this.idSaleDetail = string;
    }
    public void setItemId(String string) {
        this.itemId = string;
    }
    public void setItemTypeId(String string) {
        this.itemTypeId = string;
    }
    public void setItemTypeName(String string) {
        this.itemTypeName = string;
    }
    public void setName(String string) {
        this.name = string;
    }
    public void setOrderNo(String string) {
        this.orderNo = string;
    }
    public void setQuantity(double d2) {
        this.quantity = d2;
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
    public void setTableName(String string) {
        this.tableName = string;
    }
    public void setTranDateSale(long l) {
        this.tranDateSale = l;
    }
    public void setTimeCooking(long l) {
        this.timeCooking = l;
    }
    public void setTranId(String string) {
        this.tranId = string;
    }
    public void setTranNo(String string) {
        this.tranNo = string;
    }
    public void setValueDetail(String string) {
        this.valueDetail = string;
    }
    public void setListSaleDetail(ArrayList arrayList) {
        this.listSaleDetail = arrayList;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public SaleDetail2 getData() {
        return this.data;
    }
    public String getDeviceCode() {
        return this.deviceCode;
    }

    public String getEmployeeId() {
        return this.employeeId;
    }

    public String getEmployeeName() {
        return this.employeeName;
    }


    public String getFoodbookOrderId() {
        return this.foodbookOrderId;
    }
    public String getIdDetailOrder() {
        return this.idDetailOrder;
    }
    public String getIdOrder() {
        return this.idOrder;
    }
    public String getIdSaleDetail() {
        return this.idSaleDetail;
    }
    public String getItemId() {
        return this.itemId;
    }
    public String getItemTypeId() {
        return this.itemTypeId;
    }
    public String getItemTypeName() {
        return this.itemTypeName;
    }

    /**
     * Inverse of setDataFromJson: serializes data with the same Gson instance, giving "null" when
     * data is null.
     */
    public String getDataAsJson() {
        return App.getInstance().getGson().toJson(this.data);
    }

    public String getName() {
        return this.name;
    }
    public String getOrderNo() {
        return this.orderNo;
    }
    public double getQuantity() {
        return this.quantity;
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
    public String getTableName() {
        return this.tableName;
    }
    public long getTranDateSale() {
        return this.tranDateSale;
    }
    public long getTimeCooking() {
        return this.timeCooking;
    }
    public String getTranId() {
        return this.tranId;
    }
    public String getTranNo() {
        return this.tranNo;
    }
    public String getValueDetail() {
        return this.valueDetail;
    }

    /**
     * Returns the last five characters of tranId; for example, "TX0012345" gives "12345". A tranId
     * shorter than five characters makes substring start below zero, and a null tranId fails on
     * length(). Both exceptions are swallowed and the empty string is returned.
     */
    public String getLastFiveTranId() {
        String compStr = "";
        try {
            int tranIdLen = this.tranId.length();
            compStr = this.tranId.substring(tranIdLen - 5, tranIdLen);
        } catch (Exception e) {
        }
        return compStr;
    }

    /**
     * Defaults are status "COOKING", empty order and transaction numbers, creation and sale times
     * of now in epoch milliseconds, an empty child list, and not done.
     */
    public OrderSaleDetail() {
        this.status = "COOKING";
        this.orderNo = "";
        this.tranNo = "";
        this.createdAt = System.currentTimeMillis();
        this.tranDateSale = System.currentTimeMillis();
        this.listSaleDetail = new ArrayList();
        this.isDone = false;
    }

    /**
     * Shallow copy: strings and numbers are copied, while data and listSaleDetail remain the same
     * objects as in the source. timeCooking and isDone are not assigned, so the copy has 0 and
     * false for them.
     */
    public OrderSaleDetail(OrderSaleDetail dmOrderSaleDetail) {
        this.data = dmOrderSaleDetail.data;
        this.idOrder = dmOrderSaleDetail.idOrder;
        this.idDetailOrder = dmOrderSaleDetail.idDetailOrder;
        this.tranId = dmOrderSaleDetail.tranId;
        this.status = dmOrderSaleDetail.status;
        this.quantity = dmOrderSaleDetail.quantity;
        this.name = dmOrderSaleDetail.name;
        this.itemId = dmOrderSaleDetail.itemId;
        this.itemTypeId = dmOrderSaleDetail.itemTypeId;
        this.itemTypeName = dmOrderSaleDetail.itemTypeName;
        this.orderNo = dmOrderSaleDetail.orderNo;
        this.tranNo = dmOrderSaleDetail.tranNo;
        this.createdAt = dmOrderSaleDetail.createdAt;
        this.tableName = dmOrderSaleDetail.tableName;
        this.tableId = dmOrderSaleDetail.tableId;
        this.sourceId = dmOrderSaleDetail.sourceId;
        this.employeeName = dmOrderSaleDetail.employeeName;
        this.tranDateSale = dmOrderSaleDetail.tranDateSale;
        this.idSaleDetail = dmOrderSaleDetail.idSaleDetail;
        this.valueDetail = dmOrderSaleDetail.valueDetail;
        this.deviceCode = dmOrderSaleDetail.deviceCode;
        this.foodbookOrderId = dmOrderSaleDetail.foodbookOrderId;
        this.listSaleDetail = dmOrderSaleDetail.listSaleDetail;
        // Read through the getter, which returns the same field value that direct access would.
        this.employeeId = dmOrderSaleDetail.getEmployeeId();
    }

    /**
     * Debug text limited to status, quantity and name, under the label DmOrderSaleDetail.
     */
    @Override
    public String toString() {
        return "DmOrderSaleDetail{status='" + this.status + '\'' + ", quantity=" + this.quantity + ", name='" + this.name + '\'' + '}';
    }
}
