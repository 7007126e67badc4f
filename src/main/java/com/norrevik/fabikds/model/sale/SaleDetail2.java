/*
 * Represents one ordered item, extending SaleDetail with a two-level topping tree, table and
 * employee fields, a status that starts as COOKING, and print and done flags. applyQuantityRate
 * makes topping quantities follow the item's quantity, and each topping's applyRate passes that on
 * to its sub-toppings. recalcTotal recomputes the totals on demand and asks each topping for its
 * own recomputed net. Text builders turn the topping tree into note-bearing text, indented lines
 * or an id-and-quantity string, and each one calls getToppings first so that a null list becomes
 * empty.
 */
package com.norrevik.fabikds.model.sale;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.IdGenerator;

import java.util.ArrayList;
import java.util.Calendar;

public class SaleDetail2 extends SaleDetail {
    @SerializedName("toppings")
    private ArrayList<SaleTopping> toppings = new ArrayList<>();
    @SerializedName("split_order")
    private boolean splitOrder = false;
    @SerializedName("table_name")
    private String tableName;
    @SerializedName("table_id")
    private String tableId;
    @SerializedName("employee_name")
    private String employeeName;
    @SerializedName("sort_index")
    private int sortIndex;
    @SerializedName("is_printed")
    private int isPrinted = 0;
    @SerializedName("sub_quantity")
    private int subQuantity = 0;
    @SerializedName("id_detail_order")
    private String idDetailOrder;

    @SerializedName("status")
    public String status = "COOKING";

    @SerializedName("time_call_order")
    private long timeCallOrder;

    @SerializedName("request_kds_before_del")
    public int requestKdsBeforeDel = 0;

    @SerializedName("return_item")
    private boolean returnItem = false;
    @SerializedName("is_order_o2o")
    public boolean isOrderO2o;
    @SerializedName("is_done")
    private boolean isDone = false;

    /**
     * Each topping's getComputedNet recalculates that topping's totals, so this call also
     * refreshes the stored amounts on every topping.
     */
    public double sumToppingAmount() {
        getToppings();
        double amountAll = 0d;
        for (SaleTopping saleTopping : toppings) {
            amountAll += saleTopping.getComputedNet();
        }
        return amountAll;
    }
/**
 * Returns the item's own amount clamped at 0; recalcTotal also updates amountAllTopping.
 */
public double getComputedTotal(){recalcTotal();return amount;}

    /**
     * topping
     */
    public double sumToppingBase() {
        // Sums only the first level of toppings, without visiting sub-toppings;
        // Sale.computeAmountDiscountPrice adds this to the item's own discount.
        getToppings();
        double amount = 0d;
        for (SaleTopping saleTopping : toppings) {
            amount += saleTopping.computeAmountDiscountOnPrice();
        }
        return amount;
    }

    public void regenerateId() {
        // The "SD_" prefix keeps line-item ids distinct from topping ids, which SaleTopping
        // prefixes with "SDTOP_".
        idSaleDetail = "SD_" + IdGenerator.generateUniqueCode();
    }

    /**
     * Unlike sumToppingBase, this also adds the sub-toppings' discount amounts.
     */
    public double sumToppingDeep() {
        getToppings();
        double amount = 0d;
        for (SaleTopping saleTopping : toppings) {
            amount += saleTopping.getDiscountAmount();
            for (SaleTopping sub : saleTopping.getSubToppings()) {
                amount += sub.getDiscountAmount();
            }
        }
        return amount;
    }


    /**
     * Gson also calls this constructor, so JSON values for hour, minute and the id replace the
     * ones set here.
     */
    public SaleDetail2() {
        Calendar calendar = Calendar.getInstance();
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);// tranhour la gio tao
        this.minute = calendar.get(Calendar.MINUTE);
        regenerateId();
    }

    @Override
    public String toString() {
        return "DmSaleDetail{" +
                "price=" + price +
                ", itemid='" + itemId + '\'' +
                ", tranIdDetail=" + idSaleDetail +
                ", quantity=" + quantity +
                ", tranid=" + tranId +
                '}';
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getIdDetailOrder() {
        return idDetailOrder;
    }

    public String getStatus() {
        return status;
    }

    /**
     * chỉ include bao gồm topping và topping sub
     * nội dung descript in bếp
     */
    public String buildDescription() {
        getToppings();
        // Each topping becomes "name (qty)", followed by an optional part with the localized note
        // label, then its sub-toppings in braces if any were written, and always a trailing ", ".
        // An item with no toppings yields "".
        StringBuilder toppingText = new StringBuilder();
        for (SaleTopping top1 : toppings) {
            toppingText.append(top1.getItemName()).append(" (").append(CurrencyFormatter.formatNumber(top1.getQuantity())).append(")");
            if (!TextUtils.isEmpty(top1.getNote()))
                toppingText.append(" - (").append(App.getInstance().getString2(R.string.note)).append(": ").append(top1.getNote()).append(")");
            StringBuilder listSub = new StringBuilder();
            for (SaleTopping top2 : top1.getSubToppings()) {
                if (!TextUtils.isEmpty(top2.getNote()))
                    listSub.append(top2.getItemName()).append(" (").append(CurrencyFormatter.formatNumber(top2.getQuantity())).append(") - (").append(App.getInstance().getString2(R.string.note)).append(": ").append(top2.getNote()).append("),");
                else
                    listSub.append(top2.getItemName()).append(" (").append(CurrencyFormatter.formatNumber(top2.getQuantity())).append("), ");
            }
            if (!TextUtils.isEmpty(listSub.toString())) {
                toppingText.append(" {").append(listSub.toString()).append("}");
            }
            toppingText.append(", ");
        }
        return toppingText.toString();
    }

    public String getTableName() {
        return tableName;
    }

    public long getTimeCallOrder() {
        return timeCallOrder;
    }

    public ArrayList<SaleTopping> getToppings() {
        if (toppings == null) toppings = new ArrayList<>();
        return toppings;
    }

    public boolean isDone() {
        return isDone;
    }

    public boolean hasNestedToppings() {
        for (SaleTopping t : getToppings()) {
            if (t.getSubToppings().size() > 0) return true;
        }
        return false;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setIdDetailOrder(String idDetailOrder) {
        this.idDetailOrder = idDetailOrder;
    }

    /**
     * Call this after the quantity changes. With notUpdateQuantop set to 1, each topping keeps its
     * raw quantity; otherwise it gets raw times this item's quantity, so raw 2 with quantity 3
     * gives 6. applyRate then carries the new quantity down to the sub-toppings.
     */
    public void applyQuantityRate() {
        getToppings();
        if (notUpdateQuantop == 1) {
            for (SaleTopping saleTopping : toppings) {
                saleTopping.setQuantity(saleTopping.getRawQuantity());
                saleTopping.applyRate();
            }
        } else {
            for (SaleTopping saleTopping : toppings) {
                saleTopping.setQuantity(saleTopping.getRawQuantity() * quantity);
                saleTopping.applyRate();
            }
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTimeCallOrder(long timeCallOrder) {
        this.timeCallOrder = timeCallOrder;
    }

    public String buildToppingText() {
        getToppings();
        StringBuilder toppingText = new StringBuilder();
        for (SaleTopping top1 : toppings) {
            // Each topping gives a " -" line and each of its sub-toppings an indented "  +" line.
            toppingText.append(" -").append(top1.getItemName()).append(" (").append(CurrencyFormatter.formatPrecise(top1.getQuantity())).append(")\n");
            for (SaleTopping top2 : top1.getSubToppings()) {
                toppingText.append("  +").append(top2.getItemName()).append(" (").append(CurrencyFormatter.formatPrecise(top2.getQuantity())).append(")\n");
            }
        }
        return toppingText.toString();
    }

    /**
     * Order matters: amountAllTopping is built from the rounded amount before clamping, so a
     * negative amount still lowers the combined total. With a net of -5 and toppings worth 20,
     * amount ends at 0 and amountAllTopping at 15.
     */
    public void recalcTotal() {
        amount = CurrencyFormatter.roundToCurrencyDigits(getNetAmount());           // bước 1: làm tròn
        amountAllTopping = amount + sumToppingAmount();           // bước 2: toppings
        if (amount < 0D) {
            amount = 0D;
        }
        if (amountAllTopping < 0D) {
            amountAllTopping = 0D;
        }
    }


    public String buildToppingIdText() {
        getToppings();
        StringBuilder toppingText = new StringBuilder();
        for (SaleTopping top1 : toppings) {
            // Ids and raw quantities are joined with no separator, so the text depends on which
            // toppings were chosen and their raw amounts, but not on this item's quantity.
            toppingText.append(top1.getItemId()).append(top1.getRawQuantity());
            for (SaleTopping top2 : top1.getSubToppings()) {
                toppingText.append(top2.getItemId()).append(top2.getRawQuantity());
            }
        }
        return toppingText.toString();
    }
}
