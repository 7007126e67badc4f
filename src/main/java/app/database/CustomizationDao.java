/*
 * Replaces the contents of the DM_CUSTOMIZATION table with a list of DmWrapCustomize objects,
 * mapping each object's getters to columns. A single lazily created instance holds a shared
 * database helper and its read and write handles. insertAll clears the table and inserts the new
 * rows inside one transaction, and errors are printed rather than thrown.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import com.norrevik.fabikds.model.customization.DmWrapCustomize;

/**
 * Xử lý data bảng DM_CUSTOMIZATION
 */
public class CustomizationDao {
    private static CustomizationDao instance;
    private KdsDatabaseHelper helper;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    private CustomizationDao(Context mContext) {
        this.helper = KdsDatabaseHelper.getInstance(mContext);
        this.readDatabase = this.helper.openReadable();
        this.writeDatabase = this.helper.openWritable();

    }

    /**
     * Builds the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static CustomizationDao getInstance(Context context) {
        if (instance == null) {
            instance = new CustomizationDao(context);
        }
        return instance;
    }


    /**
     * Xoá tất cả dữ liệu trong bảng DM_CUSTOMIZATION
     */
    public void deleteAll() {
        try {
            String sql = "DELETE FROM DM_CUSTOMIZATION";
            writeDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insert data bảng DM_CUSTOMIZATION
     */
    public void insertAll(ArrayList<DmWrapCustomize> customizations) {
        if (customizations == null) return;
        try {
            // The delete runs inside this transaction, so if the loop throws (for example on a
            // null element) it is undone together with the inserts. An empty list commits an empty
            // table.
            writeDatabase.beginTransaction();
            deleteAll();

            try {
                for (DmWrapCustomize customization : customizations) {
                    ContentValues contentValues = toContentValues(customization);
                    // insert reports a failed row by returning -1 rather than throwing, so one bad
                    // row does not stop the commit.
                    writeDatabase.insert("DM_CUSTOMIZATION", null, contentValues);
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
     * tạo đối tượng ContentValue từ DmWrapCustomize tương ứng với các trường trong bảng  bảng DM_CUSTOMIZATION
     */
    public static ContentValues toContentValues(DmWrapCustomize customization) {
        ContentValues values = new ContentValues();
        values.put("ID", customization.getId());
        values.put("NAME", customization.getName());
        values.put("DESCRIPTIION", customization.getDescription());
        values.put("ACTIVE", customization.getActive());
        values.put("BRAND_UID", customization.getBrandUid());
        values.put("COMPANY_UID", customization.getCompanyUid());
        // The nested data and the item list are stored as the strings their Json getters return,
        // one column each.
        values.put("DATA", customization.getDataJson());
        values.put("LIST_ITEMID", customization.getListItemJson());
        return values;
    }
}
