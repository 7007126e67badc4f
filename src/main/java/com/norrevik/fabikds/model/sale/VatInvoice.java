/*
 * Serializable Gson-mapped VAT invoice record holding transaction ids, buyer details, total
 * amount, invoice date and number, and a sync flag. It declares no methods or constructor, so its
 * fields hold their initializers until they are set by reflection such as Gson's.
 */
package com.norrevik.fabikds.model.sale;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VatInvoice
implements Serializable {
    @SerializedName(value = "tran_id")
    private String tranId;
    @SerializedName(value = "tran_id_sync_vat")
    private String tranIdSyncVat;
    @SerializedName(value = "ma_dt")
    private String maDt = "";
    @SerializedName(value = "inv_buyerDisplayName")
    private String invBuyerDisplayName;
    @SerializedName(value = "inv_buyerLegalName")
    private String invBuyerLegalName;
    @SerializedName(value = "inv_buyerTaxCode")
    private String invBuyerTaxCode;
    @SerializedName(value = "inv_buyerAddressLine")
    private String invBuyerAddressLine;
    @SerializedName(value = "inv_buyerEmail")
    private String invBuyerEmail;
    /**
     * The JSON key differs from the field name. The field can be renamed without effect on the
     * JSON, but the key must stay as written.
     */
    @SerializedName(value = "sdtnmua")
    private String buyerPhone;
    /**
     * Bank account, bank name and maDt start as empty strings, while the other strings start as
     * null.
     */
    @SerializedName(value = "inv_buyerBankAccount")
    private String invBuyerBankAccount = "";
    @SerializedName(value = "inv_buyerBankName")
    private String invBuyerBankName = "";
    @SerializedName(value = "note")
    private String note;
    @SerializedName(value = "total_amount")
    private double totalAmount;
    @SerializedName(value = "vat_invoice_date")
    private long vatInvoiceDate;
    @SerializedName(value = "vat_invoice_number")
    private String vatInvoiceNumber;
    @SerializedName(value = "is_sync_vat")
    private int isSyncVat;
}
