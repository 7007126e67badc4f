/*
 * Keeps the out-of-stock item ids in a preferences store named OUT_STOCK, each one marked by the
 * int 1 stored under the item id. A timestamp under LAST_UPDATE_OUT_STOCK lets the store wipe
 * every mark when the day changes; this is checked on construction and on each later getInstance
 * call. The restore methods replace the whole set at once and keep the timestamp.
 */
package com.norrevik.fabikds.bussiness;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.Preferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OutOfStockTrackBussiness
{
    /**
     * Lazy singleton used by getInstance; objects built with the public constructor are not stored
     * here.
     */
    private static OutOfStockTrackBussiness instance;

    private Preferences preferences;

    private ArrayList trackedItems = new ArrayList();

    private ArrayList trackedCodes = new ArrayList();

    /**
     * Parses a JSON string array such as ["A1","B2"]; empty, null or unparsable input yields an
     * empty list.
     */
    private ArrayList parseJsonList(String json) {
        ArrayList response = new ArrayList();
        try {
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                response.addAll((ArrayList) new Gson().fromJson(json, type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static OutOfStockTrackBussiness getInstance(Context context) {
        if (instance == null) {
            instance = new OutOfStockTrackBussiness(context);
        } else {
            instance.checkDailyReset();
        }
        return instance;
    }

    private void checkDailyReset()
    {
        long lastUpdate = preferences.getLong("LAST_UPDATE_OUT_STOCK", 0);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastUpdate);

        Calendar now = Calendar.getInstance();

        // Compares only the day of the year. Example: a stamp on day 45 and now on day 46 clears
        // every mark and stamps the current time. A stored 0 means the epoch, so a fresh store is
        // normally stamped on its first check.
        if (now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR)) {
            preferences.putLong("LAST_UPDATE_OUT_STOCK", now.getTimeInMillis());
            long save = preferences.getLong("LAST_UPDATE_OUT_STOCK", 0);
            // clear also wipes the timestamp, so it is read back first and written again
            // afterwards.
            preferences.clear();
            preferences.putLong("LAST_UPDATE_OUT_STOCK", save);
        }
    }

    public OutOfStockTrackBussiness(Context context) {
        preferences = new Preferences(context, "OUT_STOCK");
        AppLogger.logVerbose("OutOfStockTrackBussiness","Create only");
        checkDailyReset();
    }

    public void markOutOfStock(MenuItem2 item) {
        preferences.putInt(item.getItemId(), 1);
    }

    /**
     * Any value other than 1, including the default 0 for an unknown code, counts as in stock.
     */
    public boolean isOutOfStock(String code) {
        int count = preferences.getInt(code, 0);
        return count == 1;
    }

    public void clearOutOfStock(MenuItem2 item) {
        preferences.remove(item.getItemId());
    }

    public void restoreFromJson(String json) {
        // If the JSON fails to parse, the list is empty and the clear below still removes every
        // existing mark. Example: ["A1"] leaves only A1 marked.
        ArrayList data = parseJsonList(json);
        long save = preferences.getLong("LAST_UPDATE_OUT_STOCK", 0);
        preferences.clear();
        preferences.putLong("LAST_UPDATE_OUT_STOCK", save);
        for (int i = 0; i < data.size(); i++) {
            preferences.putInt((String) data.get(i), 1);
        }
    }

    public void restoreFromList(ArrayList data) {
        long save = preferences.getLong("LAST_UPDATE_OUT_STOCK", 0);
        preferences.clear();
        preferences.putLong("LAST_UPDATE_OUT_STOCK", save);
        for (int i = 0; i < data.size(); i++) {
            preferences.putInt((String) data.get(i), 1);
        }
    }

}
