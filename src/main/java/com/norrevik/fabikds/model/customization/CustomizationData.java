/*
 * Holds customization data, two names and an option list, that Gson fills and writes by
 * reflection, since the class declares no accessors.
 */
package com.norrevik.fabikds.model.customization;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomizationData implements Serializable {
    @SerializedName("Item_Name_En")
    private String nameEn;

    @SerializedName("Item_Name_De")
    private String nameDe;

    @SerializedName("LstItem_Options")
    private ArrayList<Object> options;



}
