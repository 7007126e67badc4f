/*
 * Hands out sequential order numbers kept in the "TRANO" preferences file. The counter resets to
 * zero once per day. Only the constructor runs the reset check, so a long-lived instance keeps
 * counting across midnight. The reset is also postponed while the current hour is at or before the
 * configured cutoff hour.
 */
package com.norrevik.fabikds.bussiness;

import android.content.Context;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.Preferences;

import app.model.config.DeviceInfo;
import storage.CutoffConfig;

import java.util.Calendar;

public class OrderNumberGenerator {
    private Preferences preferences;
    private String ORDER_NO_KEY = "ORDER_NO";
    private String SO_NO_KEY = "SO_NO";
    private String UPDATE_ORDER_NO_KEY = "UPDATE_ORDER_NO";
    private DeviceInfo settings;

    public OrderNumberGenerator(Context context) {
        preferences = new Preferences(context, "TRANO");
        settings = App.getInstance().getDataStore();
        resetDailyCounter();
    }

    /**
     * Skips the reset while inside the cutoff window; otherwise it resets when today's day-of-year
     * differs from the last reset's. Example: with cutoff 4, an instance built at 03:30 keeps the
     * previous day's count, and one built at 05:00 resets it to 0. A stored value of 0, meaning
     * never reset, reads as an epoch date, so the first construction normally resets.
     */
    private void resetDailyCounter() {
        long now = System.currentTimeMillis();
        long lastUpdate = preferences.getLong(UPDATE_ORDER_NO_KEY, 0);
        Calendar lastUpdateCalendar = Calendar.getInstance();
        lastUpdateCalendar.setTimeInMillis(lastUpdate);

        Calendar currentCalendar = Calendar.getInstance();

        if (OrderNumberGenerator.isWithinCutoff(currentCalendar)) {
            return;
        }
        if (currentCalendar.get(Calendar.DAY_OF_YEAR) != lastUpdateCalendar.get(Calendar.DAY_OF_YEAR)) {
            preferences.putLong(ORDER_NO_KEY, 0);
            preferences.putLong(UPDATE_ORDER_NO_KEY, now);
        }
    }

    /**
     * The comparison is inclusive on the hour: with cutoff 4, every time from 00:00 to 04:59
     * counts as within the cutoff.
     */
    public static boolean isWithinCutoff(Calendar currentCalendar) {
        CutoffConfig cutoff = App.getInstance().getStorage().getCutoffConfig();
        return currentCalendar.get(Calendar.HOUR_OF_DAY) <= cutoff.getCutoffHour();
    }

    /**
     * Increments and persists before returning, so the first call after a reset returns "1", and
     * numbers continue across restarts within the same day.
     */
    public String nextOrderNo() {
        long orderNo = preferences.getLong(ORDER_NO_KEY, 0);
        orderNo += 1;
        preferences.putLong(ORDER_NO_KEY, orderNo);
        return "" + orderNo;
    }
}
