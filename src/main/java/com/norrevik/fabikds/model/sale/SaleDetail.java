/*
 * Serializable Gson-mapped sale line covering item identity, unit and quantity, price and original
 * price, discounts, taxes, note and package grouping. Several setters pass strings through
 * AppUtils.normalize, or amounts through CurrencyFormatter rounding, before storing them.
 * calculateDiscountAmount, getNetAmount and computeAmountDiscountOnPrice derive money amounts from
 * the stored quantity, price and discount fields and write their results back into discountAmount
 * and amountDiscountOnPrice. getIdSaleDetailStripped recovers a bare id from one carrying a status
 * suffix.
 */
package com.norrevik.fabikds.model.sale;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.CurrencyFormatter;

import java.io.Serializable;

public class SaleDetail
implements Serializable {
    /**
     * Fields are protected, so code in this package and subclasses can read and write them
     * directly, bypassing the normalizing and rounding setters.
     */
    @SerializedName(value = "tran_id")
    protected String tranId;
    @SerializedName(value = "id_sale_detail")
    protected String idSaleDetail;
    @SerializedName(value = "id_root_detail")
    private String idRootDetail;
    @SerializedName(value = "time_cooking")
    private long timeCooking;
    @SerializedName(value = "quantity_print_temp")
    protected double quantityPrintTemp;
    @SerializedName(value = "unit_id_secondary")
    protected String unitIdSecondary;
    /**
     * hour and minute are plain ints set independently; nothing here combines or validates them.
     */
    @SerializedName(value = "hour")
    protected int hour;
    @SerializedName(value = "minute")
    protected int minute;
    @SerializedName(value = "price")
    protected double price;
    @SerializedName(value = "price_org")
    protected double priceOrg;
    @SerializedName(value = "parent_id")
    protected String parentId;
    @SerializedName(value = "amount_all_topping")
    protected double amountAllTopping;
    @SerializedName(value = "amount")
    protected double amount;
    @SerializedName(value = "amount_discount_on_price")
    protected double amountDiscountOnPrice;
    @SerializedName(value = "promotion_id")
    protected String promotionId;
    @SerializedName(value = "discount_name")
    protected String discountName;
    /**
     * Per-unit discount value. calculateDiscountAmount uses it only when discount is not positive,
     * and caps it at price.
     */
    @SerializedName(value = "discount_values_amount")
    protected double discountValuesAmount;
    @SerializedName(value = "discount_extra_amount")
    protected double discountExtraAmount;
    @SerializedName(value = "service_charge_amount")
    protected double serviceChargeAmount;
    @SerializedName(value = "ship_fee_amount")
    protected double shipFeeAmount;
    @SerializedName(value = "voucher_amount")
    protected double voucherAmount;
    @SerializedName(value = "commission_amount")
    protected double commissionAmount;
    @SerializedName(value = "quantity_done")
    protected double quantityDone;
    @SerializedName(value = "vat_tax_rate")
    protected double vatTaxRate = 0.0;
    @SerializedName(value = "vat_tax_amount")
    protected double vatTaxAmount = 0.0;
    @SerializedName(value = "vat_tax_reverse_amount")
    protected double vatTaxReverseAmount = 0.0;
    @SerializedName(value = "partner_marketing_amount")
    protected double partnerMarketingAmount;
    @SerializedName(value = "discount")
    protected double discount = 0.0;
    @SerializedName(value = "discount_amount")
    protected double discountAmount = 0.0;
    @SerializedName(value = "item_type_name")
    protected String itemTypeName = "";
    /**
     * Item type id and class id default to "ITEM_TYPE_OTHER" and the type name to empty, so an
     * unclassified line still has values.
     */
    @SerializedName(value = "item_type_id")
    protected String itemTypeId = "ITEM_TYPE_OTHER";
    @SerializedName(value = "item_class_name")
    protected String itemClassName;
    @SerializedName(value = "item_class_id")
    protected String itemClassId = "ITEM_TYPE_OTHER";
    @SerializedName(value = "item_id_mapping")
    protected String itemIdMapping = "";
    @SerializedName(value = "not_update_quantop")
    protected int notUpdateQuantop;
    @SerializedName(value = "item_id")
    protected String itemId;
    @SerializedName(value = "item_name")
    protected String itemName;
    /**
     * Quantities and amounts default to zero and most text fields to empty. getNetAmount and
     * calculateDiscountAmount read quantity, price, discount and discountValuesAmount straight
     * from these fields.
     */
    @SerializedName(value = "quantity")
    protected double quantity = 0.0;
    @SerializedName(value = "unit_id")
    protected String unitId = "";
    @SerializedName(value = "quantity_secondary")
    protected double quantitySecondary = 0.0;
    @SerializedName(value = "note")
    protected String note = "";
    @SerializedName(value="is_eat_with")
    protected int isEatWith = 0;
    @SerializedName(value = "package_id")
    protected String packageId = "";
    @SerializedName(value = "split_quantity")
    protected double splitQuantity = 0.0;
    @SerializedName(value = "is_vat")
    private int isVat = 0;
    @SerializedName(value = "group_id")
    protected String groupId;

    public void setHour(int n) {
        this.hour = n;
    }

    public void setMinute(int n) {
        this.minute = n;
    }


    public void setTimeCooking(long l) {
        this.timeCooking = l;
    }

    public void setItemId(String string) {
        this.itemId = string;
    }

    /**
     * Item name, item type name, discount name and note are stored only after AppUtils.normalize,
     * so their getters may not return the exact string that was passed in.
     */
    public void setItemName(String string) {
        this.itemName = AppUtils.normalize(string);
    }

    public void setItemTypeId(String string) {
        this.itemTypeId = string;
    }

    public void setItemTypeName(String string) {
        this.itemTypeName = AppUtils.normalize(string);
    }

    /**
     * Stored after CurrencyFormatter.roundTo with 4, so getQuantity may differ from the argument.
     * Every discount and net-amount calculation uses this stored value.
     */
    public void setQuantity(double d) {
        this.quantity = CurrencyFormatter.roundTo(d, 4);
    }

    public void setUnitId(String string) {
        this.unitId = string;
    }

    public void setUnitIdSecondary(String string) {
        this.unitIdSecondary = string;
    }


    public void setPrice(double d) {
        this.price = d;
    }

    public void setPriceOrg(double d) {
        this.priceOrg = d;
    }

    public void setAmount(double d) {
        this.amount = d;
    }

    /**
     * Line total minus discount. It calls calculateDiscountAmount, which also overwrites
     * discountAmount. With quantity 2, price 50 and discount 0.1, the result is 100 - 10 = 90.
     */
    protected double getNetAmount() {
        return this.quantity * this.price - this.calculateDiscountAmount();
    }

    /**
     * Per-unit markdown from the original price times quantity, stored in amountDiscountOnPrice.
     * priceOrg 60, price 50 and quantity 2 give 20. If price exceeds priceOrg, the negative result
     * is clamped to 0.
     */
    public double computeAmountDiscountOnPrice() {
        this.amountDiscountOnPrice = (this.priceOrg - this.price) * this.quantity;
        if (this.amountDiscountOnPrice < 0.0) {
            this.amountDiscountOnPrice = 0.0;
        }
        return this.amountDiscountOnPrice;
    }

    public void setDiscount(double d) {
        this.discount = d;
    }


    /**
     * Every write goes through CurrencyFormatter.roundToCurrencyDigits, including the one made by
     * calculateDiscountAmount.
     */
    public void setDiscountAmount(double d) {
        this.discountAmount = CurrencyFormatter.roundToCurrencyDigits(d);
    }

    public void setDiscountName(String string) {
        this.discountName = AppUtils.normalize(string);
    }

    public void setDiscountValuesAmount(double d) {
        this.discountValuesAmount = d;
    }


    public void setQuantityDone(double d) {
        this.quantityDone = d;
    }

    public void setNote(String string) {
        this.note = AppUtils.normalize(string);
    }

    public void setPackageId(String string) {
        this.packageId = string;
    }

    public void setIsEatWith(int n) {
        this.isEatWith = n;
    }

    public void setIdSaleDetail(String string) {
        this.idSaleDetail = string;
    }

    public void setTranId(String string) {
        this.tranId = string;
    }

    public double getDiscount() {
        return this.discount;
    }

    public double getDiscountAmount() {
        return this.discountAmount;
    }

    public String getDiscountName() {
        return this.discountName;
    }

    public double getDiscountValuesAmount() {
        return this.discountValuesAmount;
    }

    public double getQuantityDone() {
        return this.quantityDone;
    }

    public int getHour() {
        return this.hour;
    }

    public int getIsEatWith() {
        return this.isEatWith;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getItemTypeId() {
        return this.itemTypeId;
    }

    public String getItemTypeName() {
        return this.itemTypeName;
    }

    public int getMinute() {
        return this.minute;
    }

    public String getNote() {
        return this.note;
    }

    public String getPackageId() {
        return this.packageId;
    }

    public double getPrice() {
        return this.price;
    }

    public double getPriceOrg() {
        return this.priceOrg;
    }

    /**
     * Removes a "_REMOVE" suffix, or failing that a "_NOTE_CHANGE" suffix; for example,
     * "abc_REMOVE" gives "abc". String.replace drops every occurrence, not just the suffix, so
     * "a_REMOVEb_REMOVE" gives "ab". Null or empty ids are returned unchanged.
     */
    public String getIdSaleDetailStripped() {
        if (!TextUtils.isEmpty(this.idSaleDetail)) {
            if (this.idSaleDetail.endsWith("_REMOVE")) {
                return this.idSaleDetail.replace("_REMOVE", "");
            }
            if (this.idSaleDetail.endsWith("_NOTE_CHANGE")) {
                return this.idSaleDetail.replace("_NOTE_CHANGE", "");
            }
        }
        return this.idSaleDetail;
    }

    // A positive discount is a rate (capped at 1) on the line total; otherwise a per-unit value capped at the price.
    public double calculateDiscountAmount() {
        double discountTotal;
        // With discount 0.2, quantity 3 and price 40, the result is 0.2 times 120 = 24. A discount
        // of 1.5 is capped at 1, so the whole 120 is taken.
        if (this.discount > 0.0) {
            double rate = this.discount > 1.0 ? 1.0 : this.discount;
            discountTotal = rate * (this.quantity * this.price);
        } else {
            // This branch is used when discount is zero or negative. discountValuesAmount 50 with
            // price 40 and quantity 3 is capped to 40 per unit, giving 120.
            double valuePerUnit = this.discountValuesAmount > this.price ? this.price : this.discountValuesAmount;
            discountTotal = valuePerUnit * this.quantity;
        }
        // The rounded value written by setDiscountAmount is what gets returned, not the raw
        // product.
        this.setDiscountAmount(discountTotal);
        return this.discountAmount;
    }

    public double getQuantity() {
        return this.quantity;
    }

    public long getTimeCooking() {
        return this.timeCooking;
    }

    public String getTranId() {
        return this.tranId;
    }

    public String getUnitId() {
        return this.unitId;
    }

    public String getUnitIdSecondary() {
        return this.unitIdSecondary;
    }

    /**
     * Concatenates itemId and note with no separator, so "A1" with note "B" equals "A" with note
     * "1B". A null itemId contributes the text "null".
     */
    public String getItemIdWithNote() {
        return this.itemId + this.note;
    }

    public double getAmount() {
        return this.amount;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String string) {
        this.parentId = string;
    }

    public double getVatTaxRate() {
        return this.vatTaxRate;
    }

    public void setVatTaxRate(double d) {
        this.vatTaxRate = d;
    }

    public String getIdSaleDetail() {
        return this.idSaleDetail;
    }

    public double getDiscountExtraAmount() {
        return this.discountExtraAmount;
    }

    public void setDiscountExtraAmount(double d) {
        this.discountExtraAmount = d;
    }

    public String getItemIdMapping() {
        return this.itemIdMapping;
    }

    public void setItemIdMapping(String string) {
        this.itemIdMapping = string;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String string) {
        this.groupId = string;
    }

    /**
     * Empty: all defaults come from the field initializers. Gson runs this constructor, so those
     * defaults remain for keys absent from the JSON.
     */
    public SaleDetail() {

    }
}
