/*
 * Serializable Gson-mapped device configuration holding a shift id, per-day float quantities keyed
 * by string, and a list of out-of-stock strings. All three are initialized empty, so the getters
 * of a freshly built instance never return null.
 */
package com.norrevik.fabikds.model.pda;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PdaConfig
implements Serializable {
    @SerializedName(value = "shift_id_pos")
    private String shiftId;
    @SerializedName(value = "quantity_perday")
    private Map<String, Float> quantityPerDay;
    @SerializedName(value = "out_of_stock")
    private ArrayList<String> outOfStock;

    public ArrayList getOutOfStock() {
        return this.outOfStock;
    }

    public Map getQuantityPerDay() {
        return this.quantityPerDay;
    }

    public PdaConfig() {
        this.shiftId = "";
        this.quantityPerDay = new HashMap();
        this.outOfStock = new ArrayList();
    }
}
