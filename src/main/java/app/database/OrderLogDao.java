/*
 * Keeps orders in DM_ORDER_LOG, with the whole order serialized into the DATA column and a few
 * fields copied out for filtering, alongside per-item rows in DM_SALE_DETAIL_LOG and return rows
 * in DM_RETURN_SALE. insertOrder writes an order, adjusts its detail rows and records returns
 * inside a single transaction. Reads skip orders whose STATUS is DONE. applyQuantity and
 * completeDetail load an order, change the progress of one line in its Sale data, and write the
 * order back through updateOrder. markDone closes every row of a transaction, and deleteOldLogs
 * prunes rows older than two days. A single lazily created instance holds read and write handles
 * that are opened once.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.util.AppLogger;

import java.util.ArrayList;

public class OrderLogDao {

    /**
     * Created by the first getInstance call; later calls return this object and ignore their
     * Context argument.
     */
    private static OrderLogDao instance;
    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;
    private KdsDatabaseHelper dbHelper;
    private static String TAG = "g";

    private OrderLogDao(Context context) {
        dbHelper = KdsDatabaseHelper.getInstance(context);
        readDb = dbHelper.openReadable();
        writeDb = dbHelper.openWritable();
    }

    public static OrderLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new OrderLogDao(context);
        }
        return instance;
    }

    /**
     * Ham dong lai cursor.
     *
     * @param cursor cursor can dong
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * The keys must match the column names read back in cursorToSaleOrder, because each order
     * takes this round trip through the table.
     */
    public static ContentValues toContentValues(KdsOrder saleOrder) {
        ContentValues cv = new ContentValues();
        cv.put("DATA", saleOrder.getDataAsJson());
        cv.put("IDORDER", saleOrder.getIdOrder());
        cv.put("TRAN_ID", saleOrder.getTranId());
        cv.put("CREATED_AT", saleOrder.getCreatedAt());
        cv.put("SOURCEID", saleOrder.getSourceId());
        cv.put("TABLEID", saleOrder.getTableId());
        cv.put("STATUS", saleOrder.getStatus());
        cv.put("FOOODBOOK_ORDER_ID", saleOrder.getFoodbookOrderId());
        return cv;
    }

    /**
     * Reads the current row only; CREATED_AT is read as a long, which matches the millisecond
     * comparison made in deleteOldLogs.
     */
    public static KdsOrder cursorToSaleOrder(Cursor cursor) {
        KdsOrder saleOrder = new KdsOrder();
        saleOrder.setTranId(cursor.getString(cursor.getColumnIndex("TRAN_ID")));
        saleOrder.setSourceId(cursor.getString(cursor.getColumnIndex("SOURCEID")));
        saleOrder.setTableId(cursor.getString(cursor.getColumnIndex("TABLEID")));
        saleOrder.setIdOrder(cursor.getString(cursor.getColumnIndex("IDORDER")));
        saleOrder.setCreatedAt(cursor.getLong(cursor.getColumnIndex("CREATED_AT")));
        saleOrder.setDataFromJson(cursor.getString(cursor.getColumnIndex("DATA")));
        saleOrder.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
        saleOrder.setFoodbookOrderId(cursor.getString(cursor.getColumnIndex("FOOODBOOK_ORDER_ID")));
        return saleOrder;
    }

    public void deleteOldLogs() {
        try {
            // The cutoff is two days of milliseconds before now. For example, with now at
            // 1,000,000,000,000 the cutoff is 1,000,000,000,000 − 172,800,000 = 999,827,200,000,
            // and any row created earlier is deleted, whatever its STATUS.
            String whereClause = "CREATED_AT"
                    + " < " + (System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
           writeDb.delete("DM_ORDER_LOG", whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ArrayList<KdsOrder> getPendingOrders() {
        ArrayList<KdsOrder> list = null;
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return null;
            }
            // The query returns at most the 100 newest rows that are not DONE. A NULL STATUS never
            // satisfies !=, so such rows are excluded as well.
            String sqlStr = "SELECT * FROM DM_ORDER_LOG  WHERE STATUS != 'DONE'" +
                    " ORDER BY CREATED_AT DESC" +
                    " LIMIT 100";
            cursor = readDb.rawQuery(sqlStr, null);
            // list stays null when nothing matches, so callers must expect null rather than an
            // empty list; null is also returned on a null handle or on an error before the first
            // row.
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        KdsOrder saleOrder = cursorToSaleOrder(cursor);
                        list.add(saleOrder);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public int countOrdersBetween(long from, long to) {
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return 0;
            }
            // The bounds are inclusive, and LIMIT 100 caps the count, so this method never returns
            // more than 100.
            String sqlStr = "SELECT * FROM DM_ORDER_LOG  WHERE STATUS != 'DONE'"
                    + " AND CREATED_AT >= #start"
                    + " AND CREATED_AT <= #end"
                    + " ORDER BY CREATED_AT ASC" +
                    " LIMIT 100";
            // The placeholders are replaced with the decimal text of the longs. For example,
            // from=1000 and to=2000 give "CREATED_AT >= 1000 AND CREATED_AT <= 2000".
            sqlStr = sqlStr.replace("#start", String.valueOf(from));
            sqlStr = sqlStr.replace("#end", String.valueOf(to));
            cursor = readDb.rawQuery(sqlStr, null);
            // The finally block still closes the cursor after this return; an error falls through
            // to the final return of 0.
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    public ArrayList<KdsOrder> getOrdersBetween(long start, long end) {
        ArrayList<KdsOrder> list = null;
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return null;
            }
            // This query uses the same filter and bounds as countOrdersBetween but sorts oldest
            // first, so for the same range the two stay consistent. The method returns null when
            // no row matches.
            String sqlStr = "SELECT * FROM DM_ORDER_LOG  WHERE STATUS != 'DONE'"
                    + " AND CREATED_AT >= #start"
                    + " AND CREATED_AT <= #end"
                    + " ORDER BY CREATED_AT ASC" +
                    " LIMIT 100";
            sqlStr = sqlStr.replace("#start", String.valueOf(start));
            sqlStr = sqlStr.replace("#end", String.valueOf(end));
            cursor = readDb.rawQuery(sqlStr, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        KdsOrder saleOrder = cursorToSaleOrder(cursor);
                        list.add(saleOrder);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public KdsOrder getOrderById(String id) {
        KdsOrder saleOrder = null;
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return null;
            }
            String sqlStr = "SELECT * FROM DM_ORDER_LOG  WHERE IDORDER = ?";
            cursor = readDb.rawQuery(sqlStr, new String[]{id});
            // If several rows share the IDORDER, the loop overwrites saleOrder on each pass and
            // the last row read wins; null is returned when none match.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    saleOrder = cursorToSaleOrder(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return saleOrder;
    }

    public OrderSaleDetail getSaleDetailByTranId(String tranId) {
        OrderSaleDetail saleDetail = null;
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return null;
            }
            // The lookup matches only detail rows still COOKING, so a finished or deleted detail
            // cannot be adjusted again. As above, the last matching row is kept.
            String sqlStr = "SELECT * FROM DM_SALE_DETAIL_LOG"
                    + " WHERE "
                    + "TRAN_ID_DETAIL= ?"
                    + " AND  STATUS ='COOKING'";
            cursor = readDb.rawQuery(sqlStr, new String[]{tranId});
            AppLogger.logVerbose(TAG,"Count  " + cursor.getCount());
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    saleDetail = SaleDetailLog.readSaleDetail(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return saleDetail;
    }


    /**
     * Ham insert mot complete order.
     */
    public long insertOrder(KdsOrder saleOrder, ArrayList<OrderSaleDetail> items) {
        long id = -1;
        try {
            // The order insert, the detail adjustments and the return inserts commit together or
            // not at all. insertOrThrow, and any exception from the helpers, including one caused
            // by a null items list, skips setTransactionSuccessful, so everything is rolled back
            // and -1 is returned. On success the new row id is returned.
            writeDb.beginTransaction();
            try {
                ContentValues cv = toContentValues(saleOrder);
                id = writeDb.insertOrThrow("DM_ORDER_LOG", null, cv);
                updateSaleDetails(items);
                insertReturnSales(items);
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                id = -1;
                e.printStackTrace();
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            id = -1;
            e.printStackTrace();
        }
        return id;
    }

    private void updateSaleDetails(ArrayList<OrderSaleDetail> items) {
        for (OrderSaleDetail item : items) {
            AppLogger.logVerbose(TAG, "UDK item|| " + item);
            // RETURN lines are handled only by insertReturnSales, so they must not also become
            // detail rows.
            if ("RETURN".equals(item.getStatus())) {
                continue;
            }
            // A positive quantity always adds a new detail row, even when a COOKING row for the
            // same detail already exists.
            if (item.getQuantity() > 0){
                ContentValues cv = SaleDetailLog.toContentValues(item);
                writeDb.insertOrThrow("DM_SALE_DETAIL_LOG", null, cv);
                continue;
            }
            // So luong <= 0: cong don vao chi tiet dang COOKING
            OrderSaleDetail oldItem = getSaleDetailByTranId(item.getIdSaleDetail());
            AppLogger.logVerbose(TAG, "UDK --> " + oldItem);
            // When no COOKING row matches, the non-positive line is dropped without any change.
            if (oldItem != null) {
                // Both sums hold the same value. For example, an old quantity of 3 and an item
                // quantity of -1 give 2, so the row is updated; an old quantity of 2 and an item
                // quantity of -2 give 0, so the row is deleted.
                double newQty = item.getQuantity() + oldItem.getQuantity();
                double origin = oldItem.getQuantity() + item.getQuantity();
                oldItem.setQuantity(origin);
                // The new quantity is also written into the detail's embedded data before
                // applyQuantityRate, so the stored row carries the same value in both places.
                oldItem.getData().setQuantity(origin);
                oldItem.getData().applyQuantityRate();

                AppLogger.logVerbose(TAG, "UDK Update==> " + oldItem.getQuantity() + "/ " + item.getQuantity());
                if (newQty <= 0) {
                    String whereClause = "ID_DETAIL_ORDER = ?";
                    // The delete is keyed on ID_DETAIL_ORDER, so it removes only the COOKING row
                    // that was read.
                    writeDb.delete("DM_SALE_DETAIL_LOG", whereClause,
                            new String[]{String.valueOf(oldItem.getIdDetailOrder())});
                } else {
                    ContentValues cv = SaleDetailLog.toContentValues(oldItem);
                    String whereClause = "ID_DETAIL_ORDER = ?";
                    writeDb.update("DM_SALE_DETAIL_LOG", cv, whereClause,
                            new String[]{String.valueOf(oldItem.getIdDetailOrder())});
                }
            }
        }
    }

    private void insertReturnSales(ArrayList<OrderSaleDetail> items) {
        for (OrderSaleDetail item : items) {
            AppLogger.logVerbose(TAG, "item=> " + item);
            if ("RETURN".equals(item.getStatus())) {
                ContentValues cv = ReturnSaleDao.toContentValues(item);
                // insertOrThrow makes a failed return insert roll back the whole order in
                // insertOrder.
                writeDb.insertOrThrow("DM_RETURN_SALE", null, cv);
            }
        }
    }

    /**
     * Ham update mot order theo IDORDER.
     */
    public void updateOrder(KdsOrder saleOrder) {
        try {
            // Every mapped column is rewritten from the object, including DATA and STATUS, on all
            // rows with this IDORDER. When no row matches, the method only logs a count of 0.
            ContentValues cv = toContentValues(saleOrder);
            String whereClause = "IDORDER = ?";
            int updatedRows = writeDb.update("DM_ORDER_LOG", cv, whereClause,
                    new String[]{String.valueOf(saleOrder.getIdOrder())});
            AppLogger.logVerbose(TAG, "update sale sucess "+updatedRows);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Danh dau order la DONE theo TRAN_ID.
     */
    public void markDone(String saleTranId) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("STATUS", "DONE");
            String whereClause = "TRAN_ID = ?";
            // Every row that shares this TRAN_ID becomes DONE, which drops those rows from
            // getPendingOrders, countOrdersBetween and getOrdersBetween.
            writeDb.update("DM_ORDER_LOG", cv, whereClause, new String[]{String.valueOf(saleTranId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hoan thanh toan bo so luong cua chi tiet.
     *
     * @param detail chi tiet mon
     */
    public void completeDetail(OrderSaleDetail detail) {
        // Adding 999999 reaches the clamp in applyQuantity whenever the remaining quantity is no
        // more than that, so the line ends at its full quantity with status DONE.
        applyQuantity(detail, 999999);
    }

    /**
     * Cong them so luong da xong cho chi tiet trong order, toi da bang so luong dat.
     *
     * @param detail chi tiet mon
     * @param qty so luong them
     */
    public void applyQuantity(OrderSaleDetail detail, double qty) {
        // The order is read from the table, edited in memory and then written back whole, so the
        // stored DATA is the only source of progress. A missing order, or an order without data,
        // returns without any write.
        KdsOrder saleOrder = getOrderById(detail.getIdOrder());
        if (saleOrder == null) {
            return;
        }
        Sale sale = saleOrder.getData();
        if (sale == null) {
            return;
        }
        for (SaleDetail2 saleDetail2 : sale.getSaleDetails()) {
            // Only the first line whose stripped id matches is changed, and the loop then stops.
            if ( saleDetail2.getIdSaleDetailStripped().equals(detail.getIdSaleDetail())) {
                double quantityDone = saleDetail2.getQuantityDone() + qty;
                // The done quantity is capped at the ordered quantity. For example, with quantity
                // 5 and done 3, adding 1 gives 4 and the line stays open, while adding 3 gives 6,
                // which is clamped to 5 and sets the line DONE. Only this line's status changes;
                // the order row's STATUS is not touched here.
                if (quantityDone >= saleDetail2.getQuantity()) {
                    quantityDone = saleDetail2.getQuantity();
                    saleDetail2.setStatus("DONE");
                }
                AppLogger.logVerbose(TAG, "saledetia. " + saleDetail2.getQuantityDone() + "/ " + saleDetail2.getQuantity() + "/ " + qty + "/ " + quantityDone);
                saleDetail2.setQuantityDone(quantityDone);
                break;
            }
        }
        // This runs even when no line matched, in which case the order is rewritten with its
        // unchanged data.
        updateOrder(saleOrder);
    }
}
