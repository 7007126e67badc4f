/*
 * Stores done-flags for sales and sale details as integer preferences in the "PUSHSALE" file, and
 * clears them all once per day. Only the constructor runs the daily check, so an instance kept
 * alive past midnight still sees the previous day's flags. A new instance created the next day
 * wipes them for everyone sharing the file.
 */
package com.norrevik.fabikds.bussiness;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.Preferences;

import java.util.Calendar;

public class SaleCache {
    private Preferences preferences;

    public SaleCache() {
        preferences = new Preferences(App.getInstance(), "PUSHSALE");
        resetIfNewDay();
    }

    /**
     * On a new day-of-year it writes today's timestamp, reads it back, clears the whole file, then
     * rewrites the timestamp. This way the marker survives the clear and the next construction the
     * same day does not clear again.
     */
    private void resetIfNewDay() {
        long lastUpdate = preferences.getLong("LAS_UPDATE_DATA", 0);
        Calendar lastUpdateCalendar = Calendar.getInstance();
        lastUpdateCalendar.setTimeInMillis(lastUpdate);

        Calendar currentCalendar = Calendar.getInstance();
        if (currentCalendar.get(Calendar.DAY_OF_YEAR) != lastUpdateCalendar.get(Calendar.DAY_OF_YEAR)) {
            preferences.putLong("LAS_UPDATE_DATA", currentCalendar.getTimeInMillis());
            long saveLas = preferences.getLong("LAS_UPDATE_DATA", 0);
            preferences.clear();
            preferences.putLong("LAS_UPDATE_DATA", saveLas);
        }
    }

    /**
     * The key joins the two ids with no separator. For example, sale "12" with detail "3" gives
     * "SALE_DETAIL123".
     */
    public void markSaleDetailDone(String saleId, String saleDetailId) {
        preferences.putInt("SALE_DETAIL" + saleId + saleDetailId, 1);
    }

    public void markSaleDone(String saleId) {
        preferences.putInt("SALE" + saleId, 1);
    }

    /**
     * Returns false for any id never marked, or marked before the last daily clear.
     */
    public boolean isSaleDetailDone(String saleId, String saleDetailId) {
        return preferences.getInt("SALE_DETAIL" + saleId + saleDetailId, 0) == 1;
    }

    public boolean isSaleDone(String saleId) {
        return preferences.getInt("SALE" + saleId, 0) == 1;
    }
}
