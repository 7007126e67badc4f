/*
 * Summarises payments for one payment method: its id and name, the amount, an order count and a
 * trace number, mapped by Gson from snake_case JSON keys. An instance is built empty for Gson, or
 * from a PaymentMethod together with an amount and a unit count.
 */
package com.norrevik.fabikds.model;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.model.paymentmethold.PaymentMethod;
import com.norrevik.fabikds.model.sale.Sale;

import java.io.Serializable;

public class PaymentSummary implements Serializable {

    @SerializedName("trace_no")
    private String traceNo;

    @SerializedName("payment_method_id")
    private String paymentMethodId;

    @SerializedName("payment_method_name")
    private String paymentMethodName;

    @SerializedName("amount")
    private double amount;

    @SerializedName("order_count")
    private int orderCount;

    /**
     * Copies the static Sale.sharedCounter when each object is created, so later changes to the
     * counter leave existing summaries alone; Gson overwrites the value when the JSON has this
     * key.
     */
    @SerializedName("state_action_bill")
    private int stateActionBill = Sale.sharedCounter;

    /**
     * Unlike the other fields, this one has no JSON key annotation, and only the three-argument
     * constructor sets it.
     */
    private int unitCount;

    public double getAmount() {
        return amount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public PaymentSummary(){}

    /**
     * Takes the id and name from paymentMethod, which must be non-null. traceNo stays null and
     * orderCount stays 0.
     */
    public PaymentSummary(PaymentMethod paymentMethod, double amount, int unitCount) {
        this.paymentMethodId = paymentMethod.getPaymentMethodId();
        this.paymentMethodName = paymentMethod.getPaymentMethodName();
        this.amount = amount;
        this.unitCount = unitCount;
    }



}
