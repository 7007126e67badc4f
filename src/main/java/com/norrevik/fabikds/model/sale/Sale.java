/*
 * Models one sale as a Gson-mapped record: header values such as ids, dates, table, store and
 * money amounts, plus SaleDetail2 line items (each with toppings and sub-toppings), payment
 * summaries and a wrapped list grouped by type. The no-argument constructor stamps a fresh
 * transaction id, timestamps, device code, app version and store pricing settings. copyFrom can
 * then overwrite these with another sale's header values and rebuilt lists. The quantity and
 * discount helpers walk the line items and their toppings, so they need saleDetails to be
 * non-null. computeAmountDiscountPrice both returns and stores its sum, and copyFields calls it on
 * the source sale.
 */
package com.norrevik.fabikds.model.sale;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.PaymentSummary;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.ModelConverter;

import java.io.Serializable;
import java.util.ArrayList;

import storage.CutoffConfig;
import store.StoreInfo;

/**
 * Field initializers run before any constructor body, so the defaults below (empty strings,
 * current time, "TA" types) hold until initDefaults or copyFrom overwrites them.
 */
public class Sale implements Serializable {
    @SerializedName("id")
    private String saleId = "";
    @SerializedName("tran_id")
    private String tranId = "";
    @SerializedName("origin_tran_id")
    private String originTranId = "";
    @SerializedName("device_code")
    private String deviceCode;
    @SerializedName("tran_no")
    private String tranNo = "";
    @SerializedName("order_no")
    private String orderNo = "";
    @SerializedName("start_date")
    private long startDate = System.currentTimeMillis();
    @SerializedName("tran_date")
    private long tranDate = System.currentTimeMillis();
    @SerializedName("sale_updated_at")
    private long saleUpdatedAt = System.currentTimeMillis();
    @SerializedName("sale_note")
    private String saleNote = "";
    @SerializedName("currency")
    private String currency = "VND";
    @SerializedName("sale_type")
    private String saleType = "TA";
    @SerializedName("ship_fee_amount")
    private double shipFeeAmount = 0D;
    @SerializedName("ship_fee_name")
    private String shipFeeName;
    @SerializedName("sale_detail")
    private ArrayList<SaleDetail2> saleDetails = new ArrayList<>();
    @SerializedName("sale_payment_method")
    private ArrayList<PaymentSummary> salePaymentMethods = new ArrayList<>();
    @SerializedName("foodbook_order_id")
    private String foodbookOrderId = "";
    @SerializedName("source_fb_id")
    private String sourceFbId = "0";
    @SerializedName("source_deli")
    private String sourceDeli;
    @SerializedName("source_voucher")
    private String sourceVoucher;
    @SerializedName("order_type")
    private String orderType = "TA";
    @SerializedName("store_uid")
    private String storeUid;
    @SerializedName("company_uid")
    private String companyUid;
    @SerializedName("brand_uid")
    private String brandUid;
    @SerializedName("city_uid")
    private String cityUid;
    @SerializedName("shift_id")
    private String shiftId;
    @SerializedName("total_amount")
    private double totalAmount = 0D;
    @SerializedName("commission")
    private double commission;
    @SerializedName("commission_amount")
    private double commissionAmount;
    @SerializedName("partner_marketing")
    private double partnerMarketing;
    @SerializedName("partner_marketing_amount")
    private double partnerMarketingAmount;
    @SerializedName("voucher_code")
    private String voucherCode = "";
    @SerializedName("voucher_name")
    private String voucherName = "";
    @SerializedName("voucher_extra")
    private double voucherExtra = 0D;
    @SerializedName("voucher_amount")
    private double voucherAmount = 0D;
    @SerializedName("voucher_amount_paid")
    private double voucherAmountPaid = 0D;
    @SerializedName("vat_amount")
    private double vatAmount;
    @SerializedName("vat_extra")
    private double vatExtra;
    @SerializedName("is_export_vat")
    private boolean isExportVat;
    @SerializedName("vat_tax_reverse_amount")
    private double vatTaxReverseAmount = 0D;
    @SerializedName("discount_extra")
    private double discountExtra = 0D;
    @SerializedName("discount_extra_name")
    private String discountExtraName;
    @SerializedName("discount_extra_amount")
    private double discountExtraAmount = 0D;
    @SerializedName("discount_extra_amount_campaign")
    private double discountExtraAmountCampaign = 0D;
    @SerializedName("amount_discount_price")
    private double amountDiscountPrice;
    @SerializedName("amount_discount_detail")
    private double amountDiscountDetail;
    @SerializedName("service_charge")
    private double serviceCharge = 0D;
    @SerializedName("service_charge_name")
    private String serviceChargeName;
    @SerializedName("service_charge_amount")
    private double serviceChargeAmount = 0D;
    @SerializedName("amount_origin")
    private double amountOrigin = 0D;
    @SerializedName("start_hour")
    private int startHour;
    @SerializedName("start_minute")
    private int startMinute;
    @SerializedName("state_action_bill")
    private int stateActionBill = 0;
    @SerializedName("extra_data")
    private SaleInfo extraData = new SaleInfo();
    @SerializedName("version_app")
    private String versionApp;
    @SerializedName("extra_sale")
    private SaleExtra extraSale;
    @SerializedName("rev_local")
    private long revLocal;
    @SerializedName("is_edited")
    private int isEdited = 0;
    @SerializedName("stt_order")
    private int sttOrder = 0;
    @SerializedName("end_hour")
    private int endHour;
    @SerializedName("end_minute")
    private int endMinute;
    @SerializedName("merge_table_id")
    private String mergeTableId = "";
    @SerializedName("re_print_new")
    private int reprintNew = 0;
    @SerializedName("sale_by_source_payment_status")
    private String saleByPaymentStatus = "PREPAID";
    @SerializedName("last_order")
    private long lastOrder = System.currentTimeMillis();
    @SerializedName("item_type_id")
    private String itemTypeId = "";
    @SerializedName("item_type_name")
    private String itemTypeName;
    @SerializedName("brand_id")
    private String brandId;
    @SerializedName("employee_id")
    private String employeeId;
    @SerializedName("employee_name")
    private String employeeName;
    @SerializedName("table_id")
    private String tableId;
    @SerializedName("area_id")
    private String areaId;
    @SerializedName("table_name")
    private String tableName;
    @SerializedName("tran_date_sale")
    private long tranDateSale = System.currentTimeMillis();
    @SerializedName("item_not_done")
    private double itemNotDone;

    @SerializedName("wrap_sale_detail")
    private ArrayList<SaleTypeGroup> wrapSaleDetails = new ArrayList<>();

    /** Static — không serialize theo Gson */
    public static int sharedCounter;

    /**
     * Gson uses this no-argument constructor when it deserializes a Sale, so initDefaults also
     * runs then, with its App lookups and a newly generated tranId, before JSON values overwrite
     * the fields present in the input.
     */
    public Sale() { initDefaults(); }

    /**
     * Skips initDefaults, so tranId, deviceCode and pricing come from other. Fields that
     * copyFields does not touch, such as versionApp, stay at their initializers. With a null
     * other, every field keeps its initializer value.
     */
    public Sale(Sale other) { copyFrom(other); }

    public static Sale newInstance() { return new Sale(); }

    /**
     * Runs initDefaults and then copies only the scalar fields, so the detail and payment lists
     * stay as the new instance's empty lists, unlike in the copy constructor.
     */
    public static Sale copyOf(Sale src) { Sale s = new Sale(); s.copyFields(src); return s; }

    /**
     * Needs App.getInstance() and its storage to be ready, since initVersionApp and initPricing
     * read from them; startDate and tranDate get the same timestamp.
     */
    private void initDefaults() {
        tranId = com.norrevik.fabikds.util.IdGenerator.generateUniqueId();
        startDate = tranDate = System.currentTimeMillis();
        deviceCode = AppUtils.getDeviceCode();
        initVersionApp();
        initPricing();
    }

    public String getItemTypeId() {
        // Null and empty both come back as an empty string.
        if (TextUtils.isEmpty(itemTypeId)) return "";
        return itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public String getMergeTableId() {
        return mergeTableId;
    }

    public void setDiscountAmountPrice(double amountDiscountPrice) {
        this.amountDiscountPrice = amountDiscountPrice;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = AppUtils.normalizeName(employeeName);
    }

    public double getAmountOrigin() {
        return amountOrigin;
    }

    public void setFoodbookOrderId(String foodbookOrderId) {
        this.foodbookOrderId = foodbookOrderId;
    }

    public String getOriginTranId() {
        return originTranId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public double getPartnerMarketing() {
        return partnerMarketing;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public double getPartnerMarketingAmount() {
        return partnerMarketingAmount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Counts items, truncating each quantity to int, so 1.5 counts as 1. A detail that has any
     * sub-toppings contributes the sum of its toppings' quantities instead of its own: a detail of
     * quantity 2 whose toppings have quantities 1 and 3 adds 4. Any other detail adds its own
     * quantity, and negative quantities are skipped in both branches.
     */
    public int getTotalQuantity() {
        int totalCount = 0;
        for (com.norrevik.fabikds.model.sale.SaleDetail2 detail : saleDetails) {
            if (detail.hasNestedToppings()) {
                for (com.norrevik.fabikds.model.sale.SaleTopping top : detail.getToppings()) {
                    // bỏ qua topping có quantity âm
                    if (top.getQuantity() < 0) continue;
                    totalCount += (int) top.getQuantity();
                }
            } else {
                if (detail.getQuantity() < 0) continue;
                totalCount += (int) detail.getQuantity();
            }
        }
        return totalCount;
    }

    public void setSourceDeli(String sourceDeli) {
        this.sourceDeli = sourceDeli;
    }

    public double getVatAmount() {
        return vatAmount;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getRevLocal() {
        return revLocal;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getSaleNote() {
        return saleNote;
    }

    public void setTableName(String tableName) {
        this.tableName = AppUtils.normalizeName(tableName);
    }

    public ArrayList<PaymentSummary> getSalePaymentMethods() {
        return salePaymentMethods;
    }

    public void setTranDateSale(long tranDateSale) {
        this.tranDateSale = tranDateSale;
    }

    public String getSaleType() {
        return saleType;
    }

    public void setTranDate(long tranDate) {
        this.tranDate = tranDate;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public double getServiceChargeAmount() {
        return serviceChargeAmount;
    }

    public void setSaleDetails(ArrayList<com.norrevik.fabikds.model.sale.SaleDetail2> saleDetails) {
        this.saleDetails = saleDetails;
    }

    public void setWrapSaleDetails(ArrayList<SaleTypeGroup> wrapSaleDetails) {
        this.wrapSaleDetails = wrapSaleDetails;
    }

    public String getServiceChargeName() {
        // copyFields goes through this getter, so a null name is copied as "".
        if (TextUtils.isEmpty(serviceChargeName)) return "";
        return serviceChargeName;
    }

    public String getShiftId() {
        return shiftId;
    }

    /**
     * A null input is ignored; scalar fields are copied before the lists are rebuilt.
     */
    public void copyFrom(Sale other) {
        if (other == null) return;
        copyFields(other);
        copyLists(other);
    }

    public double getShipFeeAmount() {
        // Only the returned value is clamped; the stored field keeps its negative value.
        if (shipFeeAmount < 0) return 0D;
        return shipFeeAmount;
    }

    public String getShipFeeName() {
        return shipFeeName;
    }

    public String getSourceDeli() {
        return sourceDeli;
    }

    public String getSourceFbId() {
        return sourceFbId;
    }

    public String getSaleByPaymentStatus() {
        return saleByPaymentStatus;
    }

    public String getSourceVoucher() {
        return sourceVoucher;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * Clears and refills the existing list objects rather than replacing them, so a caller holding
     * the result of getSaleDetails or getSalePaymentMethods sees the new contents. Each element is
     * passed through ModelConverter before it is added.
     */
    public void copyLists(Sale other) {
        saleDetails.clear();
        salePaymentMethods.clear();
        for (PaymentSummary p : other.getSalePaymentMethods()) {
            salePaymentMethods.add(ModelConverter.copyCategory(p));
        }
        for (com.norrevik.fabikds.model.sale.SaleDetail2 detail : other.getSaleDetails()) {
            saleDetails.add(ModelConverter.deepCopyInvoice(detail));
        }
    }

    public int getStartHour() {
        return startHour;
    }

    /**
     * Copies header values field by field, partly through getters that normalize: the ship fee is
     * clamped to 0, and a null service charge name, voucher code or voucher name becomes "" (the
     * voucher getters also rewrite the source's fields). Fields not assigned here, such as
     * versionApp, extraSale, isExportVat, sttOrder and the item type fields, keep this instance's
     * values.
     */
    public void copyFields(Sale other) {
        saleId = other.getSaleId();
        tranId = other.getTranId();
        originTranId = other.getOriginTranId();
        tableName = other.getTableName();
        totalAmount = other.getTotalAmount();
        startDate = other.getStartDate();
        tranDate = other.getTranDate();
        saleType = other.getSaleType();
        saleNote = other.getSaleNote();
        totalAmount = other.getTotalAmount();
        serviceChargeAmount = other.getServiceChargeAmount();
        serviceCharge = other.getServiceCharge();
        serviceChargeName = other.getServiceChargeName();
        shipFeeAmount = other.getShipFeeAmount();
        shipFeeName = other.getShipFeeName();
        discountExtraAmount = other.getDiscountExtraAmount();
        discountExtra = other.getDiscountExtra();
        discountExtraName = other.getDiscountExtraName();
        discountExtraAmountCampaign = other.getDiscountExtraAmountCampaign();
        commissionAmount = other.getCommissionAmount();
        commission = other.getCommission();
        partnerMarketingAmount = other.getPartnerMarketingAmount();
        partnerMarketing = other.getPartnerMarketing();
        voucherAmount = other.getVoucherAmount();
        voucherCode = other.getVoucherCode();
        voucherName = other.getVoucherName();
        foodbookOrderId = other.getFoodbookOrderId();
        sourceFbId = other.getSourceFbId();
        sourceDeli = other.getSourceDeli();
        sourceVoucher = other.getSourceVoucher();
        storeUid = other.getStoreUid();
        companyUid = other.getCompanyUid();
        brandUid = other.getBrandUid();
        shiftId = other.getShiftId();
        tranNo = other.getTranNo();
        orderNo = other.getOrderNo();
        vatAmount = other.getVatAmount();
        vatExtra = other.getVatExtra();
        // Recomputes the discount from the source's current line items instead of reading its
        // saved field, and stores that sum on the source as well.
        amountDiscountPrice = other.computeAmountDiscountPrice();
        amountDiscountDetail = other.getAmountDiscountDetail();
        voucherAmountPaid = other.getVoucherAmountPaid();
        amountOrigin = other.getAmountOrigin();
        areaId = other.getAreaId();
        tableId = other.getTableId();
        deviceCode = other.getDeviceCode();
        orderType = other.getOrderType();
        revLocal = other.getRevLocal();
        lastOrder = other.getLastOrder();
        isEdited = other.getIsEdited();
        endHour = other.getEndHour();
        endMinute = other.getEndMinute();
        startHour = other.getStartHour();
        startMinute = other.getStartMinute();
        currency = other.getCurrency();
        employeeName = other.getEmployeeName();
        employeeId = other.getEmployeeId();
        cityUid = other.getCityUid();
        // Writes into this sale's own extraData object, so the two sales keep separate SaleInfo
        // references; the source's getter creates one if it is null.
        extraData.copyFrom(other.getExtraData());
        saleByPaymentStatus = other.getSaleByPaymentStatus();
        mergeTableId = other.getMergeTableId();
        itemNotDone = other.getItemNotDone();
        reprintNew = other.reprintNew;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public double getAmountDiscountDetail() {
        return amountDiscountDetail;
    }

    public String getStoreUid() {
        return storeUid;
    }

    /**
     * For every line item, adds its own discount on price plus sumToppingBase (first-level
     * toppings only), then stores the total in amountDiscountPrice. With no line items, 0 is
     * stored and returned.
     */
    public double computeAmountDiscountPrice() {
        double total = 0D;
        for (com.norrevik.fabikds.model.sale.SaleDetail2 d : saleDetails) {
            total += d.computeAmountDiscountOnPrice();
            total += d.sumToppingBase();
        }
        setDiscountAmountPrice(total);
        return amountDiscountPrice;
    }

    public String getTableId() {
        return tableId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getBrandUid() {
        return brandUid;
    }

    public long getTranDateSale() {
        return tranDateSale;
    }

    public String getCityUid() {
        return cityUid;
    }

    public long getLastOrder() {
        return lastOrder;
    }

    public double getCommission() {
        return commission;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getCommissionAmount() {
        return commissionAmount;
    }

    /**
     * Adds only the line items' own quantities, negatives included; toppings are not counted.
     */
    public double sumDetailAmount() {
        double total = 0D;
        for (com.norrevik.fabikds.model.sale.SaleDetail2 d : saleDetails) {
            total += d.getQuantity();
        }
        return total;
    }

    public String getCompanyUid() {
        return companyUid;
    }

    public long getTranDate() {
        return tranDate;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * 5 ký tự cuối của tranId
     */
    public String getTranIdSuffix() {
        String s = "";
        try {
            // A tranId that is null or shorter than five characters throws inside the try and
            // yields "": "ab12" gives "", while "T00012345" gives "12345".
            int len = tranId.length();
            s = tranId.substring(len - 5, len);
        } catch (Exception ignored) {
        }
        return s;
    }

    /**
     * Mã hiển thị: tên bàn nếu store, còn lại tranNo
     */
    public String getDisplayTableName() {
        // Only a STORE order with a non-empty table name shows the table. Every other case,
        // including a STORE order with no table name, falls back to tranNo, which may itself be
        // empty.
        if (isStoreOrder() && !TextUtils.isEmpty(tableName)) {
            return tableName;
        } else {
            return tranNo;
        }
    }

    public String getTranNo() {
        return tranNo;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getTranId() {
        return tranId;
    }


    public double getDiscountExtra() {
        return discountExtra;
    }

    /**
     * Unlike getTotalQuantity, this adds detail, topping and sub-topping quantities together,
     * negatives included, and truncates only the final sum: 1 + 2 + 0.5 gives "3".
     */
    public String getTotalAmountText() {
        double qty = 0d;
        for (com.norrevik.fabikds.model.sale.SaleDetail2 invoice : saleDetails) {
            qty += invoice.getQuantity();
            for (SaleTopping top1 : invoice.getToppings()) {
                qty += top1.getQuantity();
                for (SaleTopping top2 : top1.getSubToppings()) {
                    qty += top2.getQuantity();
                }
            }
        }
        return (long) qty + "";
    }

    public double getDiscountExtraAmount() {
        return discountExtraAmount;
    }

    public double getVatExtra() {
        return vatExtra;
    }

    public double getDiscountExtraAmountCampaign() {
        return discountExtraAmountCampaign;
    }

    public double getVoucherAmount() {
        return voucherAmount;
    }

    public String getDiscountExtraName() {
        return discountExtraName;
    }

    public double getVoucherAmountPaid() {
        return voucherAmountPaid;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getVoucherCode() {
        // A null field is replaced with "" before returning, so this getter also changes the sale.
        if (voucherCode == null) voucherCode = "";
        return voucherCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getVoucherName() {
        if (voucherName == null) voucherName = "";
        return voucherName;
    }

    public int getEndHour() {
        return endHour;
    }

    public ArrayList<com.norrevik.fabikds.model.sale.SaleDetail2> getSaleDetails() {
        return saleDetails;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public ArrayList<SaleTypeGroup> getWrapSaleDetails() {
        return wrapSaleDetails;
    }

    public SaleInfo getExtraData() {
        // Gson sets this field to null when the JSON holds an explicit null, so it is recreated
        // here on demand.
        if (extraData == null) extraData = new SaleInfo();
        return extraData;
    }

    public String getFoodbookOrderId() {
        return foodbookOrderId;
    }

    /**
     * Resets orderType to "TA" and takes the currency and the VAT option from the store
     * configuration; vatExtra is the configured rate only when VAT is enabled, and 0 otherwise.
     */
    public void initPricing() {
        StoreInfo store = App.getInstance().getStorage();
        CutoffConfig config = store.getCutoffConfig();
        currency = store.getCurrencyCode();
        boolean useVat = config.isVatEnabled();
        orderType = "TA";
        extraData.setVatOption(config.getVatOption());
        vatExtra = useVat ? config.getVatExtra() : 0D;
    }

    public String getSaleId() {
        return saleId;
    }

    public void initVersionApp() {
        versionApp = AppUtils.getVersionName(App.getInstance());
    }

    public int getIsEdited() {
        return isEdited;
    }

    public boolean isSttOrderFinal() {
        // True only for the value 2; the default 0 and any other value give false.
        return this.sttOrder == 2;
    }

    public double getItemNotDone() {
        return itemNotDone;
    }

    public boolean isStoreOrder() {
        // Comparing from the literal side means a null orderType just counts as not a store order.
        return "STORE".equals(orderType);
    }

}
