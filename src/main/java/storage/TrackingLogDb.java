/*
 * Keeps one row per printed order-detail id, with the time it was saved, in its own SQLite file,
 * through a lazily created singleton on the application context. Saving replaces a row with the
 * same id; counting matches a sale detail id either as the whole stored id or inside a composite
 * one; old rows are deleted by age.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrevik.fabikds.app.App;

/**
 * The order-detail ids whose completion ticket was printed, so that a detail is printed once.
 * An order-detail id is "orderNo_saleDetailId_quantity" (see KdsSocketClient), so a sale detail
 * counts as printed when a stored id holds it between underscores.
 */
public class TrackingLogDb extends SQLiteOpenHelper {
    private static final String TABLE = "DM_TRACKING_PRINTED";
    private static TrackingLogDb instance;

    private TrackingLogDb(Context context) {
        super(context, "tracking_log.db", null, 1);
    }

    public static synchronized TrackingLogDb getInstance() {
        if (instance == null) {
            instance = new TrackingLogDb(App.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID_DETAIL_ORDER is the primary key, which is what lets the REPLACE insert below
        // overwrite a row instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (ID_DETAIL_ORDER TEXT PRIMARY KEY, CREATED_AT LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int countBySaleDetailId(String saleDetailId) {
        // A null id returns 0 without running a query.
        if (saleDetailId == null) return 0;
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE + " WHERE ID_DETAIL_ORDER = ? OR instr(ID_DETAIL_ORDER, ?) > 0",
                new String[]{saleDetailId, "_" + saleDetailId + "_"})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void saveDetailOrderId(String detailOrderId) {
        if (detailOrderId == null) return;
        ContentValues values = new ContentValues();
        values.put("ID_DETAIL_ORDER", detailOrderId);
        values.put("CREATED_AT", System.currentTimeMillis());
        // Saving an id again replaces its row and moves CREATED_AT to now, so the mark lasts a
        // full retention window from its latest save.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Drops the entries saved before the given time. */
    public int deleteOlderThan(long time) {
        // Returns the number of rows deleted; a row saved exactly at the given time is kept
        // because the test is strictly less than.
        return getWritableDatabase().delete(TABLE, "CREATED_AT < ?", new String[]{String.valueOf(time)});
    }
}
