/*
 * Gathers a store's items into one Gson-mapped record, with brand, company and store ids, the
 * employee and a status string. The class declares no accessors, so Gson fills and reads its
 * fields by reflection.
 */
package com.norrevik.fabikds.model.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreItemSnapshot implements Serializable {
    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("company_uid")
    private String companyUid;

    @SerializedName("store_uid")
    private String storeUid;;

    @SerializedName("employee_id")
    private String employeeId;

    @SerializedName("employee_name")
    private String employeeName;

    /**
     * Reads statusActive as each object is created, so status starts as "ACTIVE". The static
     * fields are set when the class loads, before any instance exists, even though they are
     * declared further down.
     */
    @SerializedName("status")
    private String status = StoreItemSnapshot.statusActive;

    /**
     * Starts as an empty list, so a missing key leaves it empty rather than null.
     */
    @SerializedName("list_item")
    private ArrayList<MenuItem2> listItem = new ArrayList<>();

    @SerializedName("brand_id")
    private String brandId;

    @SerializedName("company_id")
    private String companyId;

    @SerializedName("fb_store_id")
    private String fbStoreId;;

    public static String statusActive = "ACTIVE";

    public static String statusOutOfStock = "OUT_OF_STOCK";


}
