/*
 * Models a topping on a line item; it is itself a SaleDetail that can hold one level of
 * sub-toppings. The parent sets its quantity from rawQuantity, and applyRate pushes that quantity
 * down to the sub-toppings. recalcTotals then derives the topping's own amount and its amount with
 * sub-toppings, in the same way as SaleDetail2.
 */
package com.norrevik.fabikds.model.sale;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.IdGenerator;

import java.util.ArrayList;
import java.util.Calendar;

public class SaleTopping extends SaleDetail {
    @SerializedName("sub_topping")
    private ArrayList<SaleTopping> subToppings = new ArrayList<>();

    @SerializedName("check_active")
    public int checkActive = 0;

    @SerializedName("hash_group")
    private String hashGroup;
    @SerializedName("raw_quantity")
    private double rawQuantity = 0d;

    public SaleTopping() {
        Calendar calendar = Calendar.getInstance();
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);// tranhour la gio tao
        this.minute = calendar.get(Calendar.MINUTE);
        regenerateId();
    }

    public void regenerateId() {
        idSaleDetail = "SDTOP_" + IdGenerator.generateUniqueCode();
    }

    public double sumSubToppingAmount() {
        double amountSubAll = 0d;
        for (SaleTopping saleTopping : subToppings) {
            amountSubAll += saleTopping.getComputedNet();
        }
        return amountSubAll;
    }

    /**
     * computed TOTAL
     */
    public double getComputedTotal(){recalcTotals();return amount;}
    /**
     * Recomputes before returning, so each call also refreshes the sub-toppings' stored totals
     * through sumSubToppingAmount.
     */
    public double getComputedNet(){recalcTotals();return amountAllTopping;}
    public String getRemark() {
        return itemClassId;
    }

    public String getLabel() {
        return itemClassName;
    }

    /**
     * Reads the inherited notUpdateQuantop flag, not the check_active field declared above.
     */
    public int getCheckActive() {
        return notUpdateQuantop;
    }

    /**
     * quantity khong phai so nhan
     */
    public double getRawQuantity() {
        return rawQuantity;
    }

    public ArrayList<SaleTopping> getSubToppings() {
        return subToppings;
    }

    public void setRemark(String remark) {
        this.itemClassId = remark;
    }

    public void setLabel(String label) {
        this.itemClassName = label;
    }

    /**
     * 1: ko nhan
     * 0: nhan
     */
    public void setCheckActive(int checkActive) {
        this.notUpdateQuantop = checkActive;
    }

    public void setRawQuantity(double rawQuantity) {
        this.rawQuantity = rawQuantity;
    }

    /**
     * In fixed mode (1), each sub-topping gets its raw quantity. Otherwise the raw quantity is
     * multiplied by this topping's quantity: a topping at 6 with a sub-topping of raw 1 sets that
     * sub-topping to 6.
     */
    public void applyRate() {
        if (notUpdateQuantop == 1) {
            // tinh fix
            for (SaleTopping saleTopping : subToppings) {
                saleTopping.setQuantity(saleTopping.getRawQuantity());
            }
        } else {
            // tinh qtity item chinh
            for (SaleTopping saleTopping : subToppings) {
                saleTopping.setQuantity(saleTopping.getRawQuantity() * quantity);
            }
        }
    }

    /**
     * amountAllTopping is formed before clamping, so a negative own amount still reduces the
     * combined total.
     */
    public void recalcTotals() {
        amount = CurrencyFormatter.roundToCurrencyDigits(getNetAmount());
        amountAllTopping = amount + sumSubToppingAmount();
        if (amount < 0) amount = 0;
        if (amountAllTopping < 0) amountAllTopping = 0;
    }

}
