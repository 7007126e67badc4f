/*
 * Groups SaleDetail2 line items under one item type, for the list a Sale serializes as
 * wrap_sale_detail.
 */
package com.norrevik.fabikds.model.sale;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SaleTypeGroup extends SaleDetail {
    @SerializedName("itemtype_name")
    private String itemTypeName2 = "";
    @SerializedName("itemtype_id")
    private String itemTypeId2 = "";
    @SerializedName("sale_details")
    private ArrayList<SaleDetail2> saleDetails = new ArrayList<>();


    /**
     * The overrides keep the type name in this class's own itemtype_name field, so the inherited
     * item type name is neither read nor written.
     */
    @Override
    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName2 = itemTypeName;
    }

    @Override
    public String getItemTypeName() {
        return itemTypeName2;
    }

    public ArrayList<SaleDetail2> getSaleDetails() {
        return saleDetails;
    }

    public void setItemTypeId2(String itemTypeId2) {
        this.itemTypeId2 = itemTypeId2;
    }

    public void setSaleDetails(ArrayList<SaleDetail2> saleDetails) {
        this.saleDetails = saleDetails;
    }
}
