/*
 * Holds a price_by_source list of untyped elements, which starts empty rather than null when the
 * key is missing.
 */
package com.norrevik.fabikds.model.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemExtraData implements Serializable {

    @SerializedName("price_by_source")
    private ArrayList<Object> priceBySource = new ArrayList<>();

}
