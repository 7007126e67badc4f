/*
 * Keeps the DM_PACKAGE table in step with a list of Promotion objects and turns its rows back into
 * Promotion objects. insertAll clears the table and inserts the mapped rows in one transaction.
 * toContentValues maps getters to columns, and fromCursor reads the same columns back with
 * matching setters plus two optional ones. A single lazily created instance holds the shared
 * helper and handles, and errors are printed rather than thrown.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.model.promotion.Promotion;

/**
 * Xử lý data bảng DM_PACKAGE
 */
public class PackageDao {
    private static PackageDao instance;
    private KdsDatabaseHelper helper;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    private PackageDao(Context mContext) {
        this.helper = KdsDatabaseHelper.getInstance(mContext);
        this.readDatabase = this.helper.openReadable();
        this.writeDatabase = this.helper.openWritable();

    }

    /**
     * Builds the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static PackageDao getInstance(Context context) {
        if (instance == null) {
            instance = new PackageDao(context);
        }
        return instance;
    }


    /**
     * Xoá tất cả dữ liệu trong bảng DM_PACKAGE
     */
    public void deleteAll() {
        try {
            String sql = "DELETE FROM DM_PACKAGE";
            writeDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insert data bảng DM_PACKAGE
     */
    public void insertAll(ArrayList<Promotion> packages) {
        if (packages == null) return;
        try {
            // The delete runs inside this transaction, so if the loop throws (for example on a
            // null element) it is undone together with the inserts. An empty list commits an empty
            // table.
            writeDatabase.beginTransaction();
            deleteAll();

            try {
                for (Promotion pack : packages) {
                    ContentValues contentValues = toContentValues(pack);
                    // insert reports a failed row by returning -1 rather than throwing, so one bad
                    // row does not stop the commit.
                    writeDatabase.insert("DM_PACKAGE", null, contentValues);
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
     * tạo đối tượng ContentValue từ Promotion tương ứng với các trường trong bảng  bảng DM_PACKAGE
     */
    public static ContentValues toContentValues(Promotion pack) {
        ContentValues values = new ContentValues();
        values.put("ID", pack.getId());
        // The PACKAGE_ID column is filled from getPackageIdValue and read back through
        // setPackageId. The PAKAGE_NAME and DESCRIPTIION column names are used as spelled both
        // here and in fromCursor, so the two places must change together.
        values.put("PACKAGE_ID", pack.getPackageIdValue());
        values.put("PAKAGE_NAME", pack.getPackageName());
        values.put("TA_VALUE", pack.getTaValue());
        values.put("OTS_VALUE", pack.getOtsValue());
        values.put("FROM_DATE", pack.getFromDate());
        values.put("TO_DATE", pack.getToDate());
        values.put("TIME_SALE_HOUR_DAY", pack.getTimeSaleHourDay());
        values.put("TIME_SALE_DATE_WEEK", pack.getTimeSaleDateWeek());
        values.put("DESCRIPTIION", pack.getDescription());
        values.put("ACTIVE", pack.getActive());
        values.put("BRAND_UID", pack.getBrandUid());
        values.put("STORE_UID", pack.getStoreUid());
        values.put("COMPANY_UID", pack.getCompanyUid());
        values.put("PROMOTION_UID", pack.getPromotionUid());
        values.put("PACKAGE_DETAIL", pack.getPackageDetailJson());
        values.put("SORT", pack.getSortOrder());
        values.put("ITEM_COLOR", pack.getPackageColor());
        values.put("IMAGE_PATH", pack.getImagePath());
        values.put("IMAGE_PATH_THUMB", pack.getImagePathThumb());
        return values;
    }

    /**
     * tạo Promotion từ hàng đang trỏ cursor của bảng DM_PACKAGE
     */
    public static Promotion fromCursor(Cursor cursor) {
        // Reads the row the cursor currently points at; the caller positions the cursor and closes
        // it. Every column except PROMOTION_NAME and PROMOTION_ID is looked up without a check, so
        // the query must select all of them.
        Promotion pack = new Promotion();
        pack.setId(cursor.getString(cursor.getColumnIndex("ID")));
        pack.setPackageId(cursor.getString(cursor.getColumnIndex("PACKAGE_ID")));
        pack.setPackageName(cursor.getString(cursor.getColumnIndex("PAKAGE_NAME")));
        // Prices come back as doubles, the two dates as longs, and the time-of-sale fields as
        // ints.
        pack.setTaValue(cursor.getDouble(cursor.getColumnIndex("TA_VALUE")));
        pack.setOtsValue(cursor.getDouble(cursor.getColumnIndex("OTS_VALUE")));
        pack.setFromDate(cursor.getLong(cursor.getColumnIndex("FROM_DATE")));
        pack.setToDate(cursor.getLong(cursor.getColumnIndex("TO_DATE")));


        pack.setTimeSaleHourDay(cursor.getInt(cursor.getColumnIndex("TIME_SALE_HOUR_DAY")));
        pack.setTimeSaleDateWeek(cursor.getInt(cursor.getColumnIndex("TIME_SALE_DATE_WEEK")));
        pack.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTIION")));
        pack.setActive(cursor.getInt(cursor.getColumnIndex("ACTIVE")));
        pack.setBrandUid(cursor.getString(cursor.getColumnIndex("BRAND_UID")));
        pack.setStoreUid(cursor.getString(cursor.getColumnIndex("STORE_UID")));
        pack.setCompanyUid(cursor.getString(cursor.getColumnIndex("COMPANY_UID")));
        pack.setPromotionUid(cursor.getString(cursor.getColumnIndex("PROMOTION_UID")));
        pack.setPackageDetail(cursor.getString(cursor.getColumnIndex("PACKAGE_DETAIL")));
        // getColumnIndex returns -1 when the query has no such column. toContentValues never
        // writes these two columns, so they are filled only when the query supplies them;
        // otherwise the Promotion keeps its defaults.
        int promotionNameIndex = cursor.getColumnIndex("PROMOTION_NAME");
        if (promotionNameIndex != -1) {
            pack.setPromotionName(cursor.getString(promotionNameIndex));
        }
        int promotionIdIndex = cursor.getColumnIndex("PROMOTION_ID");
        if (promotionIdIndex != -1) {
            pack.setPromotionId(cursor.getString(promotionIdIndex));
        }

        pack.setSortOrder(cursor.getInt(cursor.getColumnIndex("SORT")));
        pack.setPackageColor(cursor.getString(cursor.getColumnIndex("ITEM_COLOR")));
        pack.setImagePath(cursor.getString(cursor.getColumnIndex("IMAGE_PATH")));
        pack.setImagePathThumb(cursor.getString(cursor.getColumnIndex("IMAGE_PATH_THUMB")));

        return pack;
    }
}
