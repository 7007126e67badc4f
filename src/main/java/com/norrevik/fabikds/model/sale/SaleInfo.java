/*
 * Serializable Gson-mapped sale header covering service type and delivery partner, shipping
 * address and coordinates, customer and membership details, cash handling, print options, partner
 * voucher data and deposit information. Field initializers give most counters and customer strings
 * zero or empty defaults. copyFrom transfers one header's values into another. Apart from
 * copyFrom, only the customer name and phone have getters and only vatOption has a setter.
 */
package com.norrevik.fabikds.model.sale;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaleInfo
implements Serializable {
    /**
     * Defaults to 0; within this class, only setVatOption and copyFrom change it after
     * construction.
     */
    @SerializedName(value = "vat_option")
    private int vatOption = 0;
    /**
     * shipFee, serviceType, deliveryPartner and deliveryVoucher are protected, so subclasses and
     * code in this package can read them without getters.
     */
    @SerializedName(value = "ship_fee")
    protected double shipFee;
    @SerializedName(value = "service_type")
    protected String serviceType;
    @SerializedName(value = "delivery_partner")
    protected String deliveryPartner;
    @SerializedName(value = "del_edit")
    private int delEdit = 0;
    @SerializedName(value = "split_two_vat")
    private int splitTwoVat;
    @SerializedName(value = "tag")
    private String tag;
    /**
     * Customer strings start empty rather than null, so getCustomerName and getCustomerPhone
     * return "" on a fresh instance.
     */
    @SerializedName(value = "customer_email")
    private String customerEmail = "";
    @SerializedName(value = "customer_birthday")
    private String customerBirthday = "";
    @SerializedName(value = "customer_name")
    private String customerName = "";
    @SerializedName(value = "customer_phone")
    private String customerPhone = "";
    @SerializedName(value = "customer_address")
    private String customerAddress = "";
    /**
     * Cash received and excess cash both default to 0.0; nothing in this class computes one from
     * the other.
     */
    @SerializedName(value = "money_received")
    private double moneyReceived = 0.0;
    @SerializedName(value = "excess_cash")
    private double excessCash = 0.0;
    @SerializedName(value = "number_print_check_list")
    private int numberPrintCheckList = 0;
    /**
     * customerId and oldCustomerId have no initializer, so unlike the other customer strings they
     * start as null.
     */
    @SerializedName(value = "customer_id")
    private String customerId;
    @SerializedName(value = "old_customer_id")
    private String oldCustomerId;
    /**
     * These membership and point keys are capitalized in the JSON, unlike the rest. Gson matches
     * keys case-sensitively, so the spelling must stay exactly as written.
     */
    @SerializedName(value = "Membership_Type_Id")
    private String membershipTypeId = "";
    @SerializedName(value = "Membership_Type_Name")
    private String membershipTypeName = "";
    @SerializedName(value = "Point")
    private double point = 0.0;
    @SerializedName(value = "print_price_temp")
    private int printPriceTemp = 0;
    /**
     * The table modify and merge messages default to empty strings, and copyFrom carries them
     * across like the other fields.
     */
    @SerializedName(value = "message_modify_table")
    private String messageModifyTable = "";
    @SerializedName(value = "message_merge_table")
    private String messageMergeTable = "";
    @SerializedName(value = "partner_config")
    private int partnerConfig = 0;
    @SerializedName(value = "ship_address")
    private String shipAddress;
    @SerializedName(value = "user_ship_name")
    private String userShipName;
    @SerializedName(value = "user_ship_phone")
    private String userShipPhone;
    @SerializedName(value = "ship_lng")
    private double shipLng;
    @SerializedName(value = "ship_lat")
    private double shipLat;
    @SerializedName(value = "peo_count")
    private long peoCount;
    @SerializedName(value = "printer_from_pda")
    private String printerFromPda;
    /**
     * Defaults to 1, while every other int flag here defaults to 0.
     */
    @SerializedName(value = "is_print_bill")
    private int isPrintBill = 1;
    @SerializedName(value = "promo_in_sale")
    private String promoInSale;
    @SerializedName(value = "call_voucher_partner")
    private int callVoucherPartner;
    @SerializedName(value = "tran_no_partner")
    private String tranNoPartner;
    @SerializedName(value = "delivery_voucher")
    protected String deliveryVoucher;
    @SerializedName(value = "voucher_run_partner")
    private String voucherRunPartner;
    @SerializedName(value = "not_show_partner_bill")
    private int notShowPartnerBill;
    @SerializedName(value = "extra_payment")
    private String extraPayment;
    @SerializedName(value = "deposit_payment_id")
    private String depositPaymentId;
    @SerializedName(value = "deposit_payment_name")
    private String depositPaymentName;
    @SerializedName(value = "deposit_amount")
    private double depositAmount;
    @SerializedName(value = "process_time")
    private long processTime;
    @SerializedName(value = "deposit_cash_id")
    private String depositCashId;
    @SerializedName(value = "note_deposit")
    private String noteDeposit;
    @SerializedName(value = "item_buffet")
    private String itemBuffet;
    @SerializedName(value = "status_deposit")
    private String statusDeposit;
    @SerializedName(value = "booking_code")
    private String bookingCode;

    /**
     * Copies every field declared in this class from saleInfo into this object, one field at a
     * time. Strings and numbers are assigned directly, so afterwards both objects hold the same
     * values. A field added to the class is not carried over unless a line is added here. A null
     * saleInfo throws NullPointerException at the first read.
     */
    public void copyFrom(SaleInfo saleInfo) {
        this.shipAddress = saleInfo.shipAddress;
        this.vatOption = saleInfo.vatOption;
        this.shipFee = saleInfo.shipFee;
        this.splitTwoVat = saleInfo.splitTwoVat;
        this.delEdit = saleInfo.delEdit;
        this.deliveryVoucher = saleInfo.deliveryVoucher;
        this.serviceType = saleInfo.serviceType;
        this.deliveryPartner = saleInfo.deliveryPartner;
        this.userShipName = saleInfo.userShipName;
        this.userShipPhone = saleInfo.userShipPhone;
        this.shipLng = saleInfo.shipLng;
        this.shipAddress = saleInfo.shipAddress;
        this.shipLat = saleInfo.shipLat;
        this.notShowPartnerBill = saleInfo.notShowPartnerBill;
        this.callVoucherPartner = saleInfo.callVoucherPartner;
        this.shipAddress = saleInfo.shipAddress;
        this.voucherRunPartner = saleInfo.voucherRunPartner;
        this.partnerConfig = saleInfo.partnerConfig;
        this.tranNoPartner = saleInfo.tranNoPartner;
        this.isPrintBill = saleInfo.isPrintBill;
        this.tag = saleInfo.tag;
        this.peoCount = saleInfo.peoCount;
        this.promoInSale = saleInfo.promoInSale;
        this.printPriceTemp = saleInfo.printPriceTemp;
        this.numberPrintCheckList = saleInfo.numberPrintCheckList;
        this.excessCash = saleInfo.excessCash;
        this.moneyReceived = saleInfo.moneyReceived;
        this.customerAddress = saleInfo.customerAddress;
        this.customerPhone = saleInfo.customerPhone;
        this.customerName = saleInfo.customerName;
        this.customerBirthday = saleInfo.customerBirthday;
        this.customerEmail = saleInfo.customerEmail;
        this.customerId = saleInfo.customerId;
        this.oldCustomerId = saleInfo.oldCustomerId;
        this.point = saleInfo.point;
        this.membershipTypeName = saleInfo.membershipTypeName;
        this.membershipTypeId = saleInfo.membershipTypeId;
        this.messageMergeTable = saleInfo.messageMergeTable;
        this.messageModifyTable = saleInfo.messageModifyTable;
        this.extraPayment = saleInfo.extraPayment;
        this.depositPaymentId = saleInfo.depositPaymentId;
        this.depositPaymentName = saleInfo.depositPaymentName;
        this.depositAmount = saleInfo.depositAmount;
        this.processTime = saleInfo.processTime;
        this.depositCashId = saleInfo.depositCashId;
        this.noteDeposit = saleInfo.noteDeposit;
        this.statusDeposit = saleInfo.statusDeposit;
        this.itemBuffet = saleInfo.itemBuffet;
        this.printerFromPda = saleInfo.printerFromPda;
        this.bookingCode = saleInfo.bookingCode;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getCustomerPhone() {
        return this.customerPhone;
    }

    public void setVatOption(int n) {
        this.vatOption = n;
    }

    /**
     * Does no work: defaults come from the field initializers, and Gson, which runs this
     * constructor, keeps them for keys missing from the JSON.
     */
    public SaleInfo() {

    }
}
