/*
 * Cutoff and VAT values filled only by Gson; the integer VAT flag becomes a boolean in its getter,
 * and every number reads 0 when its field is missing.
 */
package storage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The store's business-day cutoff and VAT settings.
 */
public class CutoffConfig implements Serializable {
    @SerializedName("cutoff_hour")
    private int cutoffHour;

    @SerializedName("vat_enabled")
    private int vatEnabled;

    @SerializedName("vat_option")
    private int vatOption;

    @SerializedName("vat_extra")
    private double vatExtra;

    public int getCutoffHour() {
        return cutoffHour;
    }

    public boolean isVatEnabled() {
        // Only the value 1 counts as enabled; 0, 2 or a missing field all give false.
        return vatEnabled == 1;
    }

    public int getVatOption() {
        return vatOption;
    }

    public double getVatExtra() {
        return vatExtra;
    }
}
