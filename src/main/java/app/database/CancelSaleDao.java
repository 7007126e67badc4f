/*
 * Stores and reads cancel-request sale details in DM_REQ_CANCEL_SALE_DETAIL through one shared
 * instance that holds a readable and a writable handle from KdsDatabaseHelper. saveAll turns
 * incoming details into rows with saleDetailToValues and inserts them as a batch. Rows with STATUS
 * 'REQUEST' are read back through cursorToSaleDetail or only counted. updateStatus rewrites a row,
 * logs the change with DataLogDao and starts SynService. Each database method catches and prints
 * its own exceptions, so callers get an empty list, zero or no effect instead of an error.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.ModelConverter;

import java.util.ArrayList;

public class CancelSaleDao {
    private static String TAG = "k";

    private static CancelSaleDao instance;

    private KdsDatabaseHelper dbHelper;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * Both handles are opened once here and kept for the life of the singleton.
     */
    private CancelSaleDao(Context context) {
        dbHelper = KdsDatabaseHelper.getInstance(context);
        readDb = dbHelper.openReadable();
        writeDb = dbHelper.openWritable();
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Maps the row at the cursor's current position to a new OrderSaleDetail, reading each column
     * by name. The cursor must already be on a row of a SELECT * over this table. DATA is parsed
     * back through setDataFromJson.
     */
    @NonNull
    public static OrderSaleDetail cursorToSaleDetail(@NonNull Cursor cursor) {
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
     * Creates the instance on first use; only the context from the first call is used, and later
     * contexts are ignored.
     */
    @NonNull
    public static CancelSaleDao getInstance(Context context) {
        if (instance == null) {
            instance = new CancelSaleDao(context);
        }
        return instance;
    }

    /**
     * Builds the column set that saveAll inserts, the counterpart of cursorToSaleDetail, with DATA
     * taken from getDataAsJson.
     */
    public static ContentValues saleDetailToValues(@NonNull OrderSaleDetail orderSaleDetail) {
        ContentValues values = new ContentValues();
        values.put("DATA", orderSaleDetail.getDataAsJson());
        values.put("NAME", orderSaleDetail.getName());
        values.put("CREATED_AT", orderSaleDetail.getCreatedAt());
        values.put("STATUS", orderSaleDetail.getStatus());
        values.put("ITEM_ID", orderSaleDetail.getItemId());
        values.put("QUANTITY", orderSaleDetail.getQuantity());
        values.put("IDORDER", orderSaleDetail.getIdOrder());
        values.put("TRAN_ID", orderSaleDetail.getTranId());
        values.put("EMP_NAME", orderSaleDetail.getEmployeeName());
        values.put("TRANNO", orderSaleDetail.getOrderNo());
        values.put("TABLE_NAME", orderSaleDetail.getTableName());
        values.put("SOURCEID", orderSaleDetail.getSourceId());
        values.put("TIMECALLORDER", orderSaleDetail.getTranDateSale());
        values.put("TRAN_ID_DETAIL", orderSaleDetail.getIdSaleDetail());
        values.put("VAULE_DETAIL", orderSaleDetail.getValueDetail());
        values.put("DEVI_CODE", orderSaleDetail.getDeviceCode());
        values.put("TABLEID", orderSaleDetail.getTableId());
        values.put("ID_DETAIL_ORDER",orderSaleDetail.getIdDetailOrder());
        return values;
    }

    public void deleteOlderThanTwoDays() {
        try {
            // 172800000 ms is 48 hours (2 × 24 × 3600 × 1000). At a clock of 1,000,000,000,000 the
            // cutoff is 999,827,200,000, and only rows with a smaller CREATED_AT, stored in epoch
            // milliseconds, are removed.
            long twoDaysAgo = System.currentTimeMillis() - 172800000L;
            String where = "CREATED_AT"+" < "+twoDaysAgo;
            writeDb.delete("DM_REQ_CANCEL_SALE_DETAIL",where,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every row whose STATUS is 'REQUEST'. With no such rows, a null read handle or a
     * failed query, the result is an empty list, never null.
     */
    @NonNull
    public ArrayList<OrderSaleDetail> getRequestedSales() {
        ArrayList<OrderSaleDetail> orderSaleDetailList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_REQ_CANCEL_SALE_DETAIL WHERE STATUS= 'REQUEST'";
                cursor = readDb.rawQuery(query, null);
                AppLogger.logVerbose(TAG, "Count  " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    orderSaleDetailList = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            orderSaleDetailList.add(cursorToSaleDetail(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return orderSaleDetailList;
    }
    /**
     * Counts the same 'REQUEST' rows that getRequestedSales returns by running the full SELECT and
     * taking the cursor's row count; any failure yields 0.
     */
    public int countRequested() {
        Cursor cursor = null;
        int count = 0;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_REQ_CANCEL_SALE_DETAIL WHERE STATUS= 'REQUEST'";
                cursor = readDb.rawQuery(query,null);
                if (cursor != null)
                    count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * A null or empty list returns before any transaction is opened.
     */
    public void saveAll(ArrayList<OrderSaleDetail> orderSaleDetailList) {
        if (orderSaleDetailList == null || orderSaleDetailList.isEmpty()) return;

        try {
            writeDb.beginTransaction();
            try {
                for (OrderSaleDetail orderSaleDetail : orderSaleDetailList) {
                    ContentValues values = saleDetailToValues(orderSaleDetail);
                    // insert reports a failed row by returning -1 instead of throwing, so that row
                    // is skipped and the others still commit.
                    writeDb.insert("DM_REQ_CANCEL_SALE_DETAIL",null,values);
                }
                // This is reached only if no insert threw; otherwise the inner catch skips it and
                // endTransaction rolls back the whole batch.
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the status on the caller's own object, writes it to the row matched by ID_DETAIL_ORDER,
     * then logs a copy and starts the sync, in that order.
     */
    public void updateStatus(OrderSaleDetail saleDetail, String status) {
        try {
            saleDetail.setStatus(status);
            ContentValues values = new ContentValues();
            values.put("ID_DETAIL_ORDER", saleDetail.getIdDetailOrder());
            values.put("STATUS", saleDetail.getStatus());
            // Here DATA holds the Gson form of the whole detail, not the getDataAsJson value that
            // saleDetailToValues stores.
            values.put("DATA", App.getInstance().getGson().toJson(saleDetail));

            String where = "ID_DETAIL_ORDER = ?";

            // The number of updated rows is not checked, so when no row matches the change is
            // still logged and the sync still started.
            writeDb.update("DM_REQ_CANCEL_SALE_DETAIL",values,where,new String[]{String.valueOf(saleDetail.getIdDetailOrder())});

            AppLogger.logVerbose(TAG, "updateDetailByStatus --> " + saleDetail.getIdSaleDetail());

            DataLogDao dataLogDao = DataLogDao.getInstance( App.getInstance());
            // The logged copy gets idDetailOrder set explicitly, so it carries the same detail id
            // as the updated row.
            OrderSaleDetail orderSaleDetail = ModelConverter.copyOrder(saleDetail);
            orderSaleDetail.setIdDetailOrder(saleDetail.getIdDetailOrder());
            dataLogDao.insertResponseDelete(orderSaleDetail);
            SynService.startSyncService( App.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
