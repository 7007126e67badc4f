/*
 * Replaces the contents of the DM_AREA table with a list of Area objects, mapping each object's
 * getters to columns. A single lazily created instance holds a shared database helper and its read
 * and write handles. insertAll clears the table and inserts the new rows inside one transaction,
 * and errors are printed rather than thrown.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import area.Area;

/**
 * Xử lý data bảng DM_AREA
 */
public class AreaDao {
    private static AreaDao instance;
    private KdsDatabaseHelper helper;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    private AreaDao(Context mContext) {
        this.helper = KdsDatabaseHelper.getInstance(mContext);
        this.readDatabase = this.helper.openReadable();
        this.writeDatabase = this.helper.openWritable();

    }

    /**
     * Builds the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static AreaDao getInstance(Context context) {
        if (instance == null) {
            instance = new AreaDao(context);
        }
        return instance;
    }


    /**
     * Xoá tất cả dữ liệu trong bảng DM_AREA
     */
    public void deleteAll() {
        try {
            String sql = "DELETE FROM DM_AREA";
            writeDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insert data bảng DM_AREA
     */
    public void insertAll(ArrayList<Area> areas) {
        if (areas == null) return;
        try {
            // The delete runs inside this transaction, so if the loop throws (for example on a
            // null element) it is undone together with the inserts. An empty list commits an empty
            // table.
            writeDatabase.beginTransaction();
            deleteAll();

            try {
                for (Area area : areas) {
                    ContentValues contentValues = toContentValues(area);
                    // insert reports a failed row by returning -1 rather than throwing, so one bad
                    // row does not stop the commit.
                    writeDatabase.insert("DM_AREA", null, contentValues);
                }

                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                writeDatabase.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tạo đối tượng ContentValue từ Area tương ứng với các trường trong bảng  bảng DM_AREA
     */
    public static ContentValues toContentValues(Area area) {
        ContentValues values = new ContentValues();
        values.put("AREA_ID", area.getAreaId());
        values.put("AREA_NAME", area.getAreaName());
        values.put("DESCRIPTIION", area.getDescription());
        values.put("ACTIVE", area.getActive());
        values.put("BRAND_UID", area.getBrandUid());
        values.put("STORE_UID", area.getStoreUid());
        values.put("COMPANY_UID", area.getCompanyUid());
        values.put("ID", area.getId());
        values.put("SORT", area.getSort());
        return values;
    }
}
