/*
 * Keeps order-line records in the DM_RETURN_SALE table behind one lazily created instance whose
 * read and write database handles are opened once in the constructor and reused by every query.
 * toContentValues and fromCursor map an OrderSaleDetail to and from the same set of column names,
 * so values written by updateByDetailId come back with the same fields through getAllReturns. The
 * reads select only rows whose STATUS is 'RETURN', either as a list of mapped objects or as one
 * summed quantity. deleteExpired trims rows by their CREATED_AT millisecond timestamp. The query
 * and write methods catch Exceptions and print them rather than passing them to the caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.util.AppLogger;

import java.util.ArrayList;

public class ReturnSaleDao {
    /**
     * Tag passed to AppLogger for the row-count messages logged by the two read methods.
     */
    private static String TAG = "l";
    private static ReturnSaleDao instance;
    private KdsDatabaseHelper helper;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * Builds the column map used by updateByDetailId. Each key must match the name fromCursor
     * reads, including the VAULE_DETAIL spelling, or a written value will not come back on read.
     */
    public static ContentValues toContentValues(OrderSaleDetail orderSaleDetail) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("DATA", orderSaleDetail.getDataAsJson());
        contentValues.put("NAME", orderSaleDetail.getName());
        contentValues.put("CREATED_AT", orderSaleDetail.getCreatedAt());
        contentValues.put("STATUS", orderSaleDetail.getStatus());
        contentValues.put("ITEM_ID", orderSaleDetail.getItemId());
        contentValues.put("QUANTITY", orderSaleDetail.getQuantity());
        contentValues.put("IDORDER", orderSaleDetail.getIdOrder());
        contentValues.put("TRAN_ID", orderSaleDetail.getTranId());
        contentValues.put("EMP_NAME", orderSaleDetail.getEmployeeName());
        contentValues.put("TRANNO", orderSaleDetail.getOrderNo());
        contentValues.put("TABLE_NAME", orderSaleDetail.getTableName());
        contentValues.put("SOURCEID", orderSaleDetail.getSourceId());
        contentValues.put("TIMECALLORDER", orderSaleDetail.getTranDateSale());
        contentValues.put("TRAN_ID_DETAIL", orderSaleDetail.getIdSaleDetail());
        contentValues.put("VAULE_DETAIL", orderSaleDetail.getValueDetail());
        contentValues.put("DEVI_CODE", orderSaleDetail.getDeviceCode());
        contentValues.put("TABLEID", orderSaleDetail.getTableId());
        contentValues.put("ID_DETAIL_ORDER", orderSaleDetail.getIdDetailOrder());
        return contentValues;
    }

    /**
     * Reads whatever row the cursor currently points at, so the caller must have moved onto a row
     * first. getColumnIndex gives -1 for a column the query did not return, and reading index -1
     * throws, so the query must return every column named here.
     */
    public static OrderSaleDetail fromCursor(Cursor cursor) {
        OrderSaleDetail orderSaleDetail = new OrderSaleDetail();
        orderSaleDetail.setTranId(cursor.getString(cursor.getColumnIndex("TRAN_ID")));
        orderSaleDetail.setIdOrder(cursor.getString(cursor.getColumnIndex("IDORDER")));
        orderSaleDetail.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
        orderSaleDetail.setQuantity(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
        orderSaleDetail.setItemId(cursor.getString(cursor.getColumnIndex("ITEM_ID")));
        orderSaleDetail.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        orderSaleDetail.setCreatedAt(cursor.getLong(cursor.getColumnIndex("CREATED_AT")));
        orderSaleDetail.setDataFromJson(cursor.getString(cursor.getColumnIndex("DATA")));
        orderSaleDetail.setOrderNo(cursor.getString(cursor.getColumnIndex("TRANNO")));
        orderSaleDetail.setTableName(cursor.getString(cursor.getColumnIndex("TABLE_NAME")));
        orderSaleDetail.setSourceId(cursor.getString(cursor.getColumnIndex("SOURCEID")));
        orderSaleDetail.setTranDateSale(cursor.getLong(cursor.getColumnIndex("TIMECALLORDER")));
        orderSaleDetail.setEmployeeName(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
        orderSaleDetail.setIdSaleDetail(cursor.getString(cursor.getColumnIndex("TRAN_ID_DETAIL")));
        orderSaleDetail.setValueDetail(cursor.getString(cursor.getColumnIndex("VAULE_DETAIL")));
        orderSaleDetail.setDeviceCode(cursor.getString(cursor.getColumnIndex("DEVI_CODE")));
        orderSaleDetail.setTableId(cursor.getString(cursor.getColumnIndex("TABLEID")));
        orderSaleDetail.setIdDetailOrder(cursor.getString(cursor.getColumnIndex("ID_DETAIL_ORDER")));
        return orderSaleDetail;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static ReturnSaleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ReturnSaleDao(context);
        }
        return instance;
    }

    /**
     * Null-tolerant close, so every exit path of the read methods can call it, including paths
     * where no cursor was opened.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    // Removes rows created more than two days ago.
    public void deleteExpired() {
        try {
            // The cutoff is taken at call time: with a clock reading of 200,000,000 ms the cutoff
            // is 27,200,000, and only rows with CREATED_AT strictly below it are deleted. The
            // cutoff is a computed long concatenated into the clause, not a bound argument.
            this.writeDb.delete("DM_RETURN_SALE", "CREATED_AT < " + (System.currentTimeMillis() - 172800000L), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list, never null, when the read handle is missing or no row has STATUS
     * 'RETURN'. If mapping a row throws, the rows added before it are still returned.
     */
    public ArrayList getAllReturns() {
        Cursor cursor;
        ArrayList returnSales = new ArrayList();
        Cursor cursor2 = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
            } else {
                cursor = this.readDb.rawQuery("SELECT * FROM DM_RETURN_SALE WHERE STATUS= 'RETURN'", null);
                try {
                    AppLogger.logVerbose(TAG, "Count  " + cursor.getCount());
                    if (cursor.getCount() > 0) {
                        returnSales = new ArrayList();
                        if (cursor.moveToFirst()) {
                            do {
                                // The do-while starts at the row moveToFirst selected and maps
                                // each row until moveToNext reports the end.
                                returnSales.add(fromCursor(cursor));
                            } while (cursor.moveToNext());
                        }
                    }
                    closeCursor(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                    closeCursor(cursor);
                } catch (Throwable th) {
                    closeCursor(cursor);
                    throw th;
                }
            }
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
            closeCursor(cursor);
            return returnSales;
        } catch (Throwable th) {
            closeCursor(cursor2);
            throw th;
        }
        return returnSales;
    }

    /**
     * Returns the total QUANTITY of the 'RETURN' rows, or null when the read handle is missing or
     * the query throws before a value is read.
     */
    public Double sumReturnedQuantity() {
        Double quantity = null;
        Cursor cursor = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
            } else {
                // An aggregate without GROUP BY returns exactly one row, so the loop runs once and
                // quantity holds that single total.
                cursor = this.readDb.rawQuery("SELECT SUM(QUANTITY)  FROM DM_RETURN_SALE WHERE STATUS = 'RETURN'", null);
                try {
                    AppLogger.logVerbose(TAG, "Count  " + cursor.getCount());
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                quantity = cursor.getDouble(0);
                            } while (cursor.moveToNext());
                        }
                    }
                    closeCursor(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                    closeCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeCursor(null);
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
        return quantity;
    }

    /**
     * Overwrites every mapped column of all rows whose ID_DETAIL_ORDER equals the detail's id,
     * ID_DETAIL_ORDER included with the same value. Nothing is inserted when no row matches.
     */
    public void updateByDetailId(OrderSaleDetail orderSaleDetail) {
        try {
            this.writeDb.update("DM_RETURN_SALE", toContentValues(orderSaleDetail), "ID_DETAIL_ORDER = ?", new String[]{String.valueOf(orderSaleDetail.getIdDetailOrder())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so instances come only from getInstance. Both handles come from the shared
     * KdsDatabaseHelper and are kept in fields, so the methods do not reopen them on each call.
     */
    private ReturnSaleDao(Context context) {
        this.helper = KdsDatabaseHelper.getInstance(context);
        this.readDb = this.helper.openReadable();
        this.writeDb = this.helper.openWritable();
    }
}
