/*
 * Gson-mapped payment method record: each annotated field binds to a snake_case JSON key, and the
 * no-argument constructor seeds defaults that remain for any key absent from the JSON. Only the
 * method id and the method name have getters.
 */
package com.norrevik.fabikds.model.paymentmethold;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {
    /**
     * Known payment method codes; the constructor's default id "COD" is the first entry.
     */
    public static final String[] paymentMethodCodes = new String[]{
            "COD",
            "ATM",
            "MASTER",
            "VISA",
            "TRANSFER",
            "MOMOQR4",
            "VNPAYQR4"
    };

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "store_uid")
    private String storeUid;

    @SerializedName(value = "company_uid")
    private String companyUid;

    @SerializedName(value = "brand_uid")
    private String brandUid;

    @SerializedName(value = "active")
    private int active;

    @SerializedName(value = "sort")
    private String sort;

    @SerializedName(value = "created_by")
    private String createdBy;

    @SerializedName(value = "updated_by")
    private String updatedBy;

    @SerializedName(value = "image_path")
    private String imagePath;

    @SerializedName(value = "payment_type")
    private int paymentType;

    @SerializedName(value = "payment_method_id")
    private String paymentMethodId;

    @SerializedName(value = "payment_method_name")
    private String paymentMethodName;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "is_fb")
    private int isFb;

    private boolean selected;

    /**
     * Defaults are active, id "COD", empty name and description, not a Facebook method and not
     * selected, so a fresh instance returns "COD" and "" from its getters rather than null.
     */
    public PaymentMethod() {
        this.active = 1;
        this.paymentMethodId = "COD";
        this.paymentMethodName = "";
        this.description = "";
        this.isFb = 0;
        this.selected = false;
    }

    public String getPaymentMethodId() {
        return this.paymentMethodId;
    }

    public String getPaymentMethodName() {
        return this.paymentMethodName;
    }
}
