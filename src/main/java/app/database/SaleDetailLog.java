/*
 * Keeps a local SQLite log of kitchen order lines in the DM_SALE_DETAIL_LOG table. Each row
 * carries a STATUS of COOKING or DONE, a QUANTITY, and a DATA column holding the line as JSON. A
 * single shared instance opens one readable and one writable handle through KdsDatabaseHelper and
 * uses them for every query and write. Rows are mapped through readSaleDetail and toContentValues,
 * which name the same columns, while the list queries return COOKING rows in several orders or
 * summed per item. The consume methods move quantity from COOKING to DONE, splitting a row into a
 * DONE part and a new COOKING remainder when only part of it is used, then report to OrderLogDao,
 * DetailKdsMakerFragment and, on some paths, ItemDoneNotifier.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.kdsmaker.DetailKdsMakerFragment;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.ModelConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.event.ItemDoneNotifier;

/**
 * Most public methods catch and print exceptions rather than throw, so callers see an empty list,
 * null, -1 or 1 on failure. consumePartial and consumeById have no try block, so a failing update
 * there reaches the caller.
 */
public class SaleDetailLog {
    /**
     * Log tag passed to every AppLogger call in this class.
     */
    private static String tag = "h";
    private KdsDatabaseHelper dbHelper;
    /**
     * Both handles are opened once in the constructor and kept for the life of the singleton.
     * Queries check readDb for null; write methods use writeDb directly.
     */
    private SQLiteDatabase readDb, writeDb;
    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static SaleDetailLog instance;

    /**
     * Maps a row from the grouped summary queries, which select only QUANTITY, ITEM_ID, NAME, DATA
     * and VAULE_DETAIL, so it must not read any other column.
     */
    private com.norrevik.fabikds.model.sale.OrderSaleDetail readSummaryDetail(Cursor cursor) {
        com.norrevik.fabikds.model.sale.OrderSaleDetail detail = new com.norrevik.fabikds.model.sale.OrderSaleDetail();
        // QUANTITY here is the SUM(QUANTITY) alias, so it is the total for the item across all its
        // COOKING rows.
        detail.setQuantity(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
        detail.setItemId(cursor.getString(cursor.getColumnIndex("ITEM_ID")));
        detail.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        // DATA is the line's JSON; setDataFromJson rebuilds the nested data object that the status
        // and quantity updates later change and write back.
        detail.setDataFromJson(cursor.getString(cursor.getColumnIndex("DATA")));
        detail.setValueDetail(cursor.getString(cursor.getColumnIndex("VAULE_DETAIL")));
        return detail;
    }

    /**
     * Called from finally blocks where the query may never have run, so a null cursor must be
     * tolerated.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Full mapping of one DM_SALE_DETAIL_LOG row, reading column by column. Every column read here
     * must also be written by toContentValues, or round-tripped rows lose that field.
     */
    public static com.norrevik.fabikds.model.sale.OrderSaleDetail readSaleDetail(Cursor cursor) {
        com.norrevik.fabikds.model.sale.OrderSaleDetail detail = new com.norrevik.fabikds.model.sale.OrderSaleDetail();
        detail.setTranId(cursor.getString(cursor.getColumnIndex("TRAN_ID")));
        detail.setIdOrder(cursor.getString(cursor.getColumnIndex("IDORDER")));
        detail.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
        detail.setQuantity(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
        detail.setItemId(cursor.getString(cursor.getColumnIndex("ITEM_ID")));
        detail.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        // Compared against System.currentTimeMillis() in deleteOldLogs and against the caller's
        // bounds in getDoneBetween, so it must be stored in the same unit.
        detail.setCreatedAt(cursor.getLong(cursor.getColumnIndex("CREATED_AT")));
        detail.setDataFromJson(cursor.getString(cursor.getColumnIndex("DATA")));
        detail.setOrderNo(cursor.getString(cursor.getColumnIndex("TRANNO")));
        detail.setFoodbookOrderId(cursor.getString(cursor.getColumnIndex("FOODBOOK_ID")));
        detail.setTranNo(cursor.getString(cursor.getColumnIndex("TRAN_NUMBER")));
        detail.setTableName(cursor.getString(cursor.getColumnIndex("TABLE_NAME")));
        detail.setSourceId(cursor.getString(cursor.getColumnIndex("SOURCEID")));
        detail.setTranDateSale(cursor.getLong(cursor.getColumnIndex("TIMECALLORDER")));
        detail.setEmployeeName(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
        detail.setIdSaleDetail(cursor.getString(cursor.getColumnIndex("TRAN_ID_DETAIL")));
        detail.setValueDetail(cursor.getString(cursor.getColumnIndex("VAULE_DETAIL")));
        detail.setDeviceCode(cursor.getString(cursor.getColumnIndex("DEVI_CODE")));
        detail.setItemTypeId(cursor.getString(cursor.getColumnIndex("ITEM_TYPE_ID")));
        detail.setItemTypeName(cursor.getString(cursor.getColumnIndex("ITEM_TYPE_NAME")));
        detail.setTableId(cursor.getString(cursor.getColumnIndex("TABLEID")));
        detail.setIdDetailOrder(cursor.getString(cursor.getColumnIndex("ID_DETAIL_ORDER")));
        detail.setTimeCooking(cursor.getLong(cursor.getColumnIndex("TIME_COOKING")));

        return detail;
    }

    /**
     * Private so that every caller shares one instance and one pair of database handles.
     */
    private SaleDetailLog(Context context) {
        dbHelper = KdsDatabaseHelper.getInstance(context);
        readDb = dbHelper.openReadable();
        writeDb = dbHelper.openWritable();
    }

    /**
     * Only the first call's context is used to open the database; later calls return the existing
     * instance and ignore their argument.
     */
    public static SaleDetailLog getInstance(Context context) {
        if (instance == null) {
            instance = new SaleDetailLog(context);
        }
        return instance;
    }

    /**
     * Builds a SaleDetail2 straight from the DATA JSON with the app's Gson. Toppings come from
     * this parsed object.
     */
    public static SaleDetail2 readSaleItem(Cursor cursor) {
        String value = cursor.getString(cursor.getColumnIndex("DATA"));
        SaleDetail2 item = App.getInstance().getGson().fromJson(value, SaleDetail2.class);
        // When parsing yields null, an empty SaleDetail2 is used, so the status below can still be
        // set and callers get no null.
        if (item == null) {
            item = new SaleDetail2();
        }
        // The STATUS column overrides whatever status the JSON held, because status updates always
        // rewrite the column.
        item.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
        return item;
    }

    /**
     * Inverse of readSaleDetail. It writes every mapped column and no row id, so the table assigns
     * its own rowid on insert and ID_DETAIL_ORDER stays the key used by updates and deletes.
     */
    public static ContentValues toContentValues(com.norrevik.fabikds.model.sale.OrderSaleDetail detail) {
        ContentValues values = new ContentValues();
        values.put("DATA", detail.getDataAsJson());
        values.put("NAME", detail.getName());
        values.put("CREATED_AT", detail.getCreatedAt());
        values.put("STATUS", detail.getStatus());
        values.put("ITEM_ID", detail.getItemId());
        values.put("QUANTITY", detail.getQuantity());
        values.put("IDORDER", detail.getIdOrder());
        values.put("TRAN_ID", detail.getTranId());
        values.put("EMP_NAME", detail.getEmployeeName());
        values.put("TRANNO", detail.getOrderNo());
        values.put("FOODBOOK_ID", detail.getFoodbookOrderId());
        values.put("TRAN_NUMBER", detail.getTranNo());
        values.put("TABLE_NAME", detail.getTableName());
        values.put("SOURCEID", detail.getSourceId());
        values.put("TIMECALLORDER", detail.getTranDateSale());
        values.put("TRAN_ID_DETAIL", detail.getIdSaleDetail());
        values.put("VAULE_DETAIL", detail.getValueDetail());
        values.put("DEVI_CODE", detail.getDeviceCode());
        values.put("ITEM_TYPE_ID", detail.getItemTypeId());
        values.put("ITEM_TYPE_NAME", detail.getItemTypeName());
        values.put("TABLEID", detail.getTableId());
        values.put("ID_DETAIL_ORDER", detail.getIdDetailOrder());
        values.put("TIME_COOKING", detail.getTimeCooking());
        return values;
    }

    /**
     * Marks qtyConsume units of one row as DONE. Example: a row of 3 consumed by 1 becomes a DONE
     * row of 1, and a new COOKING row of 2 is inserted. Consuming 3 marks the whole row done;
     * consuming 4 changes nothing.
     */
    public void consumePartial(
            com.norrevik.fabikds.model.sale.OrderSaleDetail itemXuLy,
            double qtyConsume) {

        // Obtained up front because the split path reports the consumed quantity to it at the end.
        OrderLogDao logDao = OrderLogDao.getInstance(App.getInstance());

        // Item không đủ số lượng
        if (itemXuLy.getQuantity() < qtyConsume) {
            // Too little quantity on the row: the method returns with the database, the model and
            // the log all untouched.
            return;
        }

        // Consumed in full: no split, the whole row is DONE
        if (itemXuLy.getQuantity() == qtyConsume) {
            // Exact match goes through markDetailDone, which also completes the log entry and may
            // clear the ticket, instead of the split path below.
            markDetailDone(itemXuLy);
            return;
        }

        // ===== SPLIT ITEM =====
        double qtyRemaining = itemXuLy.getQuantity() - qtyConsume;

        // Update item gốc = qtyConsume (DONE)
        itemXuLy.setQuantity(qtyConsume);
        // Both the model and its nested data object get the new quantity, so the DATA JSON written
        // below matches the QUANTITY column.
        itemXuLy.getData().setQuantity(qtyConsume);

        // Item mới = phần còn thiếu
        com.norrevik.fabikds.model.sale.OrderSaleDetail remainingItem =
                ModelConverter.copyOrderWithPrice(itemXuLy, qtyRemaining);

        // The remainder is inserted before the original row is updated. insertDetail first deletes
        // any row carrying the copy's ID_DETAIL_ORDER.
        insertDetail(remainingItem);

        // ===== UPDATE DB ITEM ĐANG XỬ LÝ =====
        ContentValues values = new ContentValues();

        // The key column is written back with its own value; the WHERE clause below selects the
        // row by the same key.
        values.put("ID_DETAIL_ORDER", itemXuLy.getIdDetailOrder());
        values.put("STATUS", "DONE");
        values.put("QUANTITY", qtyConsume);

        // Status is set on the model before getDataAsJson runs, so the stored JSON and the STATUS
        // column both say DONE.
        itemXuLy.getData().setStatus("DONE");
        itemXuLy.setStatus("DONE");
        values.put("DATA", itemXuLy.getDataAsJson());

        String where =
                "ID_DETAIL_ORDER = ?";

        writeDb.update("DM_SALE_DETAIL_LOG", values, where,
                new String[]{String.valueOf(itemXuLy.getIdDetailOrder())});

        // The log is told only the consumed quantity, not the row's original quantity.
        logDao.applyQuantity(itemXuLy, qtyConsume);
    }

    /**
     * Looks the row up by its ID_DETAIL_ORDER and consumes qty from it through consumePartial.
     */
    public void consumeById(String idSaleDetail, double qty) {

        com.norrevik.fabikds.model.sale.OrderSaleDetail detail =
                findByDetailId(idSaleDetail);

        // An unknown id is ignored silently.
        if (detail == null) return;

        consumePartial(detail, qty);
    }

    /**
     * Deletes every row, whatever its status, created more than two days before the current time.
     */
    public void deleteOldLogs() {
        try {
            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. A row created at now minus 3 days is
            // deleted; one at now minus 1 day stays.
            long limit = System.currentTimeMillis() - (2L * 24 * 60 * 60 * 1000); // 2 ngày
            String where = "CREATED_AT < " + limit;

            writeDb.delete("DM_SALE_DETAIL_LOG", where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with the given ID_DETAIL_ORDER. insertDetail calls it before each insert
     * to keep the key unique.
     */
    public void deleteByDetailId(String id) {
        try {
            AppLogger.logVerbose(tag, "Del Train id " + id);
            String where = "ID_DETAIL_ORDER = ?";

            // String.valueOf turns a null id into the text "null", so a null id matches only rows
            // whose key is that text.
            writeDb.delete("DM_SALE_DETAIL_LOG", where, new String[]{String.valueOf(id)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns DONE rows whose CREATED_AT lies in [timeStart, timeEnd], both ends inclusive, newest
     * first, each mapped by readSaleDetail.
     */
    public ArrayList getDoneBetween(long timeStart, long timeEnd) {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_SALE_DETAIL_LOG " +
                        "WHERE STATUS = 'DONE' " +
                        "AND CREATED_AT <= #end AND CREATED_AT >= #start " +
                        "ORDER BY   CREATED_AT DESC";
                // The bounds are longs turned into decimal text and spliced into the SQL in place
                // of the #start and #end tokens.
                query = query.replace("#start", "" + timeStart);
                query = query.replace("#end", "" + timeEnd);
                cursor = readDb.rawQuery(query, null);
                // An empty cursor leaves the empty list from above, so callers never get null.
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSaleDetail(cursor);
                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * COOKING rows of one ITEM_ID ordered by TIMECALLORDER, oldest call first. consumeCooking
     * relies on this order to finish the earliest orders first.
     */
    public ArrayList getCookingByItemTime(String id, String value) {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_SALE_DETAIL_LOG WHERE STATUS= 'COOKING' AND ITEM_ID = ?   ORDER BY TIMECALLORDER";

                query = query.replace("#value", value);

                cursor = readDb.rawQuery(query, new String[]{id});
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSaleDetail(cursor);
                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same rows as getCookingByItemTime, ordered by NAME instead.
     */
    public ArrayList getCookingByItemName(String id, String value) {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_SALE_DETAIL_LOG WHERE STATUS= 'COOKING' AND ITEM_ID = ?   ORDER BY NAME ASC";

                query = query.replace("#value", value);

                cursor = readDb.rawQuery(query, new String[]{id});
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSaleDetail(cursor);
                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * One entry per ITEM_ID with the summed COOKING quantity, capped at 100 groups, mapped by
     * readSummaryDetail.
     */
    public ArrayList getCookingSummaryByTime() {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                // SQLite takes the ungrouped NAME, DATA and VAULE_DETAIL columns from a row of
                // each group, so only the summed QUANTITY and ITEM_ID describe the whole group.
                String query = "SELECT SUM(QUANTITY) AS QUANTITY,ITEM_ID, NAME, DATA, VAULE_DETAIL " +
                        " FROM DM_SALE_DETAIL_LOG " +
                        "WHERE STATUS = 'COOKING' " +
                        "GROUP BY ITEM_ID " +
                        "ORDER BY TIMECALLORDER LIMIT 100";
                cursor = readDb.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSummaryDetail(cursor);
                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same grouping as getCookingSummaryByTime, ordered by NAME with no row cap.
     */
    public ArrayList getCookingSummaryByName() {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT SUM(QUANTITY) AS QUANTITY,ITEM_ID, NAME, DATA, VAULE_DETAIL " +
                        " FROM DM_SALE_DETAIL_LOG " +
                        "WHERE STATUS = 'COOKING' " +
                        "GROUP BY ITEM_ID " +
                        "ORDER BY NAME ASC";
                cursor = readDb.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSummaryDetail(cursor);
                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Individual COOKING rows with positive quantity, oldest call first, at most 100.
     */
    public ArrayList getCookingItems() {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT  * FROM DM_SALE_DETAIL_LOG " +
                        "WHERE STATUS = 'COOKING' AND  QUANTITY > 0 " +
                        "ORDER BY TIMECALLORDER LIMIT 100";
                cursor = readDb.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSaleDetail(cursor);
                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Sắp xếp theo ItemType
     */
    public ArrayList getCookingItemsByType() {
        // Same filter and cap as getCookingItems, but rows are ordered by ITEM_TYPE_ID first and
        // by call time within each type.
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT  * FROM DM_SALE_DETAIL_LOG " +
                        "WHERE STATUS = 'COOKING' AND  QUANTITY > 0 " +
                        "ORDER BY DM_SALE_DETAIL_LOG.ITEM_TYPE_ID , TIMECALLORDER LIMIT 100";
                cursor = readDb.rawQuery(query, null);
                AppLogger.logVerbose(tag, "Count  getAllItemInCooking SELECT  * FROM DM_SALE_DETAIL_LOG WHERE STATUS = 'COOKING' AND  QUANTITY > 0 ORDER BY TIMECALLORDER LIMIT 100 /" + cursor.getCount());
                // rawQuery is called without a null check here; any exception is caught below, and
                // the list stays empty.
                if (cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSaleDetail(cursor);

                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Sắp xếp theo TranId
     */
    public ArrayList getCookingItemsByTranId() {
        // Unlike the other COOKING list queries this one has no LIMIT, so every COOKING row with
        // positive quantity is returned, ordered by TRAN_ID.
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT  * FROM DM_SALE_DETAIL_LOG " +
                        "WHERE STATUS = 'COOKING' AND  QUANTITY > 0 " +
                        "ORDER BY TRAN_ID ASC";
                AppLogger.logDebug(tag, "Query: " + query);
                cursor = readDb.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            com.norrevik.fabikds.model.sale.OrderSaleDetail saleDetail = readSaleDetail(cursor);
                            result.add(saleDetail);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Totals toppings across up to 100 COOKING rows. Each row's DATA is parsed, each topping
     * becomes an OrderSaleDetail tagged with SOURCEID TOPPING, and toppings sharing an item id are
     * merged by adding their quantities.
     */
    public ArrayList getCookingToppingSummary() {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                Map<String, com.norrevik.fabikds.model.sale.OrderSaleDetail> listMap = new HashMap<>();
                String query = "SELECT  * FROM DM_SALE_DETAIL_LOG " +
                        "WHERE STATUS = 'COOKING' AND  QUANTITY > 0 " +
                        "ORDER BY TIMECALLORDER LIMIT 100";
                cursor = readDb.rawQuery(query, null);
                AppLogger.logVerbose(tag, "Count  getAllItemTopingToSumary " + query + " /" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    result = new ArrayList();
                    if (cursor.moveToFirst()) {
                        while (true) {
                            SaleDetail2 item = readSaleItem(cursor);
                            AppLogger.logVerbose(tag, "Item detial " + item.getItemName());
                            // Example: one row holds topping X with quantity 1 and another holds X
                            // with quantity 2. The first X is stored in the map, and the second
                            // adds to it, giving one entry with quantity 3.
                            for (SaleTopping topping : item.getToppings()) {
                                com.norrevik.fabikds.model.sale.OrderSaleDetail toppingDetail = ModelConverter.toSaleOrder(topping, item.getTranId());
                                // The TOPPING tag lets consumers tell these merged entries apart
                                // from ordinary line rows.
                                toppingDetail.setSourceId("TOPPING");
                                com.norrevik.fabikds.model.sale.OrderSaleDetail mergedDetail = listMap.get(toppingDetail.getItemId());
                                if (mergedDetail != null) {
                                    double quantity = mergedDetail.getQuantity() + toppingDetail.getQuantity();
                                    mergedDetail.setQuantity(quantity);
                                } else {
                                    listMap.put(toppingDetail.getItemId(), toppingDetail);
                                }
                            }
                            if (!cursor.moveToNext()) break;
                        }
                    }
                }
                // The result follows HashMap iteration order, not call time. The stored objects
                // are the first topping instances, mutated in place by the merge.
                result.addAll(listMap.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return result;
    }


    /**
     * Counts COOKING rows for one TRAN_ID by fetching them and reading the cursor's row count.
     */
    public int countCookingByTran(String tranId) {
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String totalCount = "SELECT  * FROM DM_SALE_DETAIL_LOG WHERE TRAN_ID = ? AND STATUS = 'COOKING'";
                cursor = readDb.rawQuery(totalCount, new String[]{tranId});
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        // Reached only when readDb is null or the query throws; the result is then 1, not 0.
        return 1;
    }

    /**
     * Returns the row with this ID_DETAIL_ORDER as a full OrderSaleDetail, or null when none
     * exists or the query fails.
     */
    public com.norrevik.fabikds.model.sale.OrderSaleDetail findByDetailId(String idDetail) {

        com.norrevik.fabikds.model.sale.OrderSaleDetail detail = null;
        Cursor cursor = null;

        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_SALE_DETAIL_LOG WHERE ID_DETAIL_ORDER= ?";

                cursor = readDb.rawQuery(query, new String[]{idDetail});

                AppLogger.logVerbose(tag, "Count  " + cursor.getCount());

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Each row overwrites detail, so if several rows share the key, the last
                        // one the cursor returns wins.
                        do {
                            detail = readSaleDetail(cursor);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return detail;
    }

    /**
     * Total QUANTITY over all COOKING rows. The result is null only when readDb is null or the
     * query throws.
     */
    public Double sumCookingQuantity() {

        Double quantity = null;
        Cursor cursor = null;

        try {
            if (readDb != null) {
                String query = "SELECT SUM(QUANTITY)  FROM DM_SALE_DETAIL_LOG WHERE STATUS = 'COOKING'";
                cursor = readDb.rawQuery(query, null);

                AppLogger.logVerbose(tag, "Count  " + cursor.getCount());

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // An aggregate query yields a single row, so the loop body runs once
                            // and reads the SUM from column 0.
                            quantity = cursor.getDouble(0);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
        }

        return quantity;
    }

    /**
     * Writes the detail as a new row and returns the new rowid, or -1 on failure.
     */
    public long insertDetail(com.norrevik.fabikds.model.sale.OrderSaleDetail detail) {
        try {
            ContentValues values = toContentValues(detail);
            // Deleting by the same ID_DETAIL_ORDER first makes this act as replace-by-key, so
            // calling it twice leaves one row.
            deleteByDetailId(detail.getIdDetailOrder());
            return writeDb.insert("DM_SALE_DETAIL_LOG", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * After a bill is split, moves each of the sale's still-COOKING lines to the sale's
     * transaction, table and source. Each line is matched by its stripped detail id against
     * TRAN_ID_DETAIL.
     */
    public void updateSplitOrder(Sale po) {
        try {
            writeDb.beginTransaction();
            for (SaleDetail2 detail : po.getSaleDetails()) {
                // DONE rows are excluded, so lines already finished keep their old transaction and
                // table.
                String where = "TRAN_ID_DETAIL=?  AND  STATUS = 'COOKING'";
                AppLogger.logVerbose(tag, "Update when split order " + po.getTranId() + "/ " + po.getTranNo());
                ContentValues values = new ContentValues();
                values.put("TABLE_NAME", po.getTableName());
                values.put("SOURCEID", po.getSourceDeli());
                values.put("TABLEID", po.getTableId());
                values.put("TRAN_ID", po.getTranId());
                values.put("TRAN_NUMBER", po.getTranNo());
                long result = writeDb.update("DM_SALE_DETAIL_LOG", values, where,
                        new String[]{detail.getIdSaleDetailStripped()});
                AppLogger.logVerbose(tag, "updateListOrderWhenSPlitBill --> " + result + "/" + detail.getItemName() + "/ " + values + "/ " + where);
            }
            // Only reached when every update succeeded; the endTransaction in finally otherwise
            // rolls all of them back together.
            writeDb.setTransactionSuccessful();
            AppLogger.logVerbose(tag, "updateListOrderWhenSPlitBill " + po.getTranId() + "/ " + po.getTranNo());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeDb.endTransaction();
        }
    }

    /**
     * Moves the table and source of every COOKING row of one transaction to the values on the
     * sale. It runs a single update with no explicit transaction.
     */
    public void updateOrderTable(Sale po) {
        try {
            String where = "TRAN_ID = ? AND  STATUS = 'COOKING'";
            ContentValues values = new ContentValues();
            values.put("TABLE_NAME", po.getTableName());
            values.put("SOURCEID", po.getSourceDeli());
            values.put("TABLEID", po.getTableId());
            writeDb.update("DM_SALE_DETAIL_LOG", values, where, new String[]{po.getTranId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a whole row DONE, updating the model, its DATA JSON and the STATUS column, then
     * completes the matching log entry and lets the maker screen clear the ticket.
     */
    public void markDetailDone(com.norrevik.fabikds.model.sale.OrderSaleDetail detail) {
        try {
            ContentValues values = new ContentValues();
            // The model's status and data are changed before serialization, so the caller's object
            // and the stored row agree afterwards.
            detail.setStatus("DONE");
            detail.getData().setStatus("DONE");
            values.put("ID_DETAIL_ORDER", detail.getIdDetailOrder());
            values.put("STATUS", "DONE");
            values.put("DATA", detail.getDataAsJson());
            AppLogger.logVerbose(tag, "Tran id detail " + detail.getIdDetailOrder());
            String where = "ID_DETAIL_ORDER = ?";
            writeDb.update("DM_SALE_DETAIL_LOG", values, where,
                    new String[]{String.valueOf(detail.getIdDetailOrder())});
            // The log and the ticket are told only after the row update has been issued.
            OrderLogDao logDao = OrderLogDao.getInstance(App.getInstance());
            logDao.completeDetail(detail);
            DetailKdsMakerFragment.autoClearTicket(detail);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses qtyBuy units of an item from its COOKING rows, oldest call first. Example: qtyBuy 5
     * with rows of 2 and 4: the first row is done in full (total 2); the second is split into a
     * DONE row of 3 and a new COOKING row of 1 (total 5), and the loop then stops.
     */
    public void consumeCooking(
            com.norrevik.fabikds.model.sale.OrderSaleDetail orderSale,
            double qtyBuy) {

        try {
            // The read happens before the transaction starts, so the list is a snapshot of the
            // rows at call time.
            ArrayList<com.norrevik.fabikds.model.sale.OrderSaleDetail> lstOnBoard =
                    getCookingByItemTime(
                            orderSale.getItemId(),
                            orderSale.getValueDetail());

            double qtyCook = 0;

            // All splits, inserts and updates below share one transaction and are rolled back
            // together if any step throws before setTransactionSuccessful.
            writeDb.beginTransaction();
            OrderLogDao logDao =
                    OrderLogDao.getInstance(App.getInstance());

            for (com.norrevik.fabikds.model.sale.OrderSaleDetail oc : lstOnBoard) {

                // qtyLoop is what is still owed; qtyCook accumulates what has been used so far.
                double qtyLoop = qtyBuy - qtyCook;
                double qtyOnBoard = oc.getQuantity();

                // Once enough has been used, the remaining rows are left COOKING.
                if (qtyCook >= qtyBuy) {

                    break;

                } else {

                    // The row holds more than is still owed, so it is split: the owed part becomes
                    // DONE, and the excess becomes a new COOKING row.
                    if (qtyLoop < qtyOnBoard) {

                        // ===== SPLIT ITEM =====
                        double qtyRemain = qtyOnBoard - qtyLoop;

                        // Update item gốc = qtyLoop (DONE)
                        oc.setQuantity(qtyLoop);
                        oc.getData().setQuantity(qtyLoop);

                        // Item mới = phần còn lại
                        com.norrevik.fabikds.model.sale.OrderSaleDetail newItem =
                                ModelConverter.copyOrderWithPrice(oc, qtyRemain);

                        // The remainder row is inserted before the original is rewritten, inside
                        // the same transaction.
                        insertDetail(newItem);

                        // Update DB item gốc
                        ContentValues values = new ContentValues();

                        values.put("ID_DETAIL_ORDER", oc.getIdDetailOrder());
                        values.put("STATUS", "DONE");
                        values.put("QUANTITY", qtyLoop);

                        oc.getData().setStatus("DONE");
                        oc.setStatus("DONE");

                        values.put("DATA", oc.getDataAsJson());

                        String where =
                                "ID_DETAIL_ORDER = ?";

                        writeDb.update("DM_SALE_DETAIL_LOG", values, where,
                                new String[]{String.valueOf(oc.getIdDetailOrder())});

                        // After a split, qtyCook equals qtyBuy, so the next iteration breaks.
                        qtyCook += qtyLoop;

                        // Update log
                        logDao.applyQuantity(oc, qtyLoop);

                        AppLogger.logVerbose(tag,
                                "Item done===> " + oc.getIdDetailOrder()
                                        + "/ " + oc.getQuantity()
                                        + "/ " + oc.getCreatedAt()
                                        + "/ " + qtyOnBoard);

                    } else {

                        // ===== ITEM DONE FULL =====
                        ContentValues values = new ContentValues();

                        // The row holds no more than is still owed, so it is marked DONE whole,
                        // and its full quantity counts toward qtyBuy.
                        values.put("ID_DETAIL_ORDER", oc.getIdDetailOrder());
                        oc.getData().setStatus("DONE");
                        oc.setStatus("DONE");
                        values.put("STATUS", "DONE");

                        values.put("DATA", oc.getDataAsJson());

                        String where =
                                "ID_DETAIL_ORDER = ?";

                        writeDb.update("DM_SALE_DETAIL_LOG", values, where,
                                new String[]{String.valueOf(oc.getIdDetailOrder())});

                        // If the rows run out before qtyBuy is reached, the loop simply ends, and
                        // the shortfall is not recorded anywhere.
                        qtyCook += qtyOnBoard;

                        logDao.completeDetail(oc);

                        DetailKdsMakerFragment.autoClearTicket(oc);

                        AppLogger.logVerbose(tag,
                                "Item done full " +
                                        oc.getIdDetailOrder() +
                                        "/ " +
                                        oc.getQuantity());
                    }
                    // Fired for every row touched, split or full, so listeners see each updated
                    // row.
                    ItemDoneNotifier.notifyDone(oc);
                }
            }

            writeDb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always ends the transaction; without the success flag above, this rolls back the
            // work.
            writeDb.endTransaction();
        }
    }

    /**
     * Marks one SaleDetail2 DONE by key, writing its Gson JSON to DATA, then re-reads the stored
     * row to complete the log, clear the ticket and notify by id.
     */
    public void markItemDone(SaleDetail2 detail) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID_DETAIL_ORDER", detail.getIdDetailOrder());
            values.put("STATUS", "DONE");
            detail.setStatus("DONE");
            // The whole SaleDetail2 is serialized with the app Gson after its status is set, so
            // DATA carries DONE too.
            values.put("DATA", App.getInstance().getGson().toJson(detail));
            String where = "ID_DETAIL_ORDER = ?";
            writeDb.update("DM_SALE_DETAIL_LOG", values, where,
                    new String[]{String.valueOf(detail.getIdDetailOrder())});
            // Re-read after the update so the log and the ticket code get the stored
            // OrderSaleDetail with status DONE.
            com.norrevik.fabikds.model.sale.OrderSaleDetail storedDetail = findByDetailId(detail.getIdDetailOrder());
            OrderLogDao logDao = OrderLogDao.getInstance(App.getInstance());
            logDao.completeDetail(storedDetail);
            DetailKdsMakerFragment.autoClearTicket(storedDetail);

            // Notifies by id rather than by object, since only the id is common to both models
            // here.
            ItemDoneNotifier.notifyDoneById(detail.getIdDetailOrder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
