/*
 * Serializable Gson payload that pairs a user client with two lists, one of order sale details and
 * one of sale details. The constructor fills every field, so a new wrapper starts with empty lists
 * rather than null.
 */
package com.norrevik.fabikds.model.pda;

import client.UserClient;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import java.io.Serializable;
import java.util.ArrayList;

public class DmPdaWrapKds
implements Serializable {
    @SerializedName(value = "user_client")
    private UserClient userClient;
    @SerializedName(value = "list_order_sale_details")
    private ArrayList<OrderSaleDetail> listOrderSaleDetails;
    @SerializedName(value = "list_sale_details")
    private ArrayList<SaleDetail2> listSaleDetails;

    /**
     * These raw ArrayList getters and setters hand out and store the live list reference, so a
     * caller's changes to the list show up in this wrapper.
     */
    public ArrayList getListOrderSaleDetails() {
        return this.listOrderSaleDetails;
    }

    public ArrayList getListSaleDetails() {
        return this.listSaleDetails;
    }

    public void setListOrderSaleDetails(ArrayList listOrderSaleDetails) {
        this.listOrderSaleDetails = listOrderSaleDetails;
    }

    public void setListSaleDetails(ArrayList listSaleDetails) {
        this.listSaleDetails = listSaleDetails;
    }

    public DmPdaWrapKds() {
        this.userClient = UserClient.create();
        this.listOrderSaleDetails = new ArrayList();
        this.listSaleDetails = new ArrayList();
    }
}
