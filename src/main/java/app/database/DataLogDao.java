/*
 * Stores outgoing records in the DM_DATA_LOG table and reads them back. Each insert method wraps
 * its input in a SyncRecord whose table name marks its kind (UPDATE_HUB, TRACK_ITEM or
 * KDS_COMMAND) and whose data is the input serialized to JSON with Gson. Only the DATA and
 * NAME_TABLE columns are written. getCommands and getPendingTracking select rows by those kind
 * names and rebuild SyncRecords with fromCursor. One lazily created instance keeps the shared
 * helper and its handles, and failures are printed, not thrown.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.SyncRecord;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.util.AppLogger;

import message.KdsMessage;
import i3.HubUpdate;
import tracklog.TrackItem;

import java.util.ArrayList;

/**
 * Xử lý data bảng log
 */
public class DataLogDao {
    private static String TAG = "d";

    private static DataLogDao instance;
    private KdsDatabaseHelper helper;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * The context argument is not used; the helper is always opened on the application object
     * returned by App.getInstance().
     */
    private DataLogDao(Context context) {
        this.helper = KdsDatabaseHelper.getInstance(App.getInstance());
        this.readDatabase = this.helper.openReadable();
        this.writeDatabase = this.helper.openWritable();
    }

    public static DataLogDao getInstance(Context context) {
        if (instance == null)
            instance = new DataLogDao(App.getInstance());
        return instance;
    }

    /**
     * insert data log vào bảng DM_DATA_LOG, luôn trả về true
     */
    public boolean insertHubUpdate(HubUpdate hubUpdate) {
        // Returns true on every path, including a null input or a failed insert, so the result
        // cannot be used to detect failure.
        if (hubUpdate == null) return true;
        try {
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.setTableName("UPDATE_HUB");
            Gson gson = new Gson();
            syncRecord.setData(gson.toJson(hubUpdate));
            try {
                ContentValues contentValues = toContentValues(syncRecord);
                deleteById(syncRecord.getId());
                // insertOrThrow raises an exception on a failed row; the inner catch prints it and
                // the method still finishes normally.
                writeDatabase.insertOrThrow("DM_DATA_LOG", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * insert data log vào bảng DM_DATA_LOG
     */
    public void insertTrackItem(TrackItem trackItem) {
        // A null item is ignored, and the caller gets no signal of success or failure.
        if (trackItem == null) return;
        try {
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.setTableName("TRACK_ITEM");
            Gson gson = new Gson();
            syncRecord.setData(gson.toJson(trackItem));
            try {
                ContentValues contentValues = toContentValues(syncRecord);
                deleteById(syncRecord.getId());
                writeDatabase.insertOrThrow("DM_DATA_LOG", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * insert command res
     */
    public boolean insertResponseDelete(OrderSaleDetail orderSaleDetail) {
        boolean insertSuccess = false;
        if (orderSaleDetail == null) return false;
        try {
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.setTableName("KDS_COMMAND");

            // Stamps the caller's object with the current time before it is serialized, so the
            // caller sees the change too.
            orderSaleDetail.setCreatedAt(System.currentTimeMillis());
            KdsMessage message = new KdsMessage();
            message.setType("KDS_RESPONSE_DEL");
            // The detail is turned into JSON with the app's shared Gson and stored as the message
            // payload string. The whole message is then serialized again, so the DATA column holds
            // JSON whose payload field is itself a JSON string.
            message.setPayload(App.getInstance().getGson().toJson(orderSaleDetail));
            Gson gson = new Gson();
            syncRecord.setData(gson.toJson(message));

            try {
                ContentValues contentValues = toContentValues(syncRecord);
                deleteById(syncRecord.getId());
                writeDatabase.insertOrThrow("DM_DATA_LOG", null, contentValues);
                // Set only after insertOrThrow returns, so true means the row was written; any
                // exception leaves it false.
                insertSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertSuccess;
    }

    /**
     * Follows the same steps as insertResponseDelete, but with the message type
     * KDS_DONE_SALE_DETAIL. Returns false for a null input or any failure, and true once the row
     * is inserted.
     */
    public boolean insertDoneSale(OrderSaleDetail orderSaleDetail) {
        boolean insertSuccess = false;
        if (orderSaleDetail == null) return false;
        try {
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.setTableName("KDS_COMMAND");

            orderSaleDetail.setCreatedAt(System.currentTimeMillis());
            KdsMessage message = new KdsMessage();
            message.setType("KDS_DONE_SALE_DETAIL");
            message.setPayload(App.getInstance().getGson().toJson(orderSaleDetail));
            Gson gson = new Gson();
            syncRecord.setData(gson.toJson(message));

            try {
                ContentValues contentValues = toContentValues(syncRecord);
                deleteById(syncRecord.getId());
                writeDatabase.insertOrThrow("DM_DATA_LOG", null, contentValues);
                insertSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertSuccess;
    }

    /**
     * lấy danh sách command trong bảng DM_DATA_LOG
     */
    public ArrayList<SyncRecord> getCommands() {
        // Returns null rather than an empty list when the read handle is missing, no row matches
        // or the query throws. If a row fails mid-loop, the rows read so far are returned.
        ArrayList<SyncRecord> commands = null;
        Cursor cursor = null;
        try {
            if (readDatabase == null) return null;
            String sql = "SELECT * FROM DM_DATA_LOG WHERE NAME_TABLE = 'KDS_COMMAND'";
            cursor = readDatabase.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                commands = new ArrayList<SyncRecord>();
                if (cursor.moveToFirst()) {
                    do {
                        SyncRecord command = fromCursor(cursor);
                        commands.add(command);
                        AppLogger.logVerbose(TAG, "Id value " + command);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return commands;
    }

    /**
     * lấy danh sách dữ liệu tracking trong bảng DM_DATA_LOG
     */
    public ArrayList<SyncRecord> getPendingTracking() {
        ArrayList<SyncRecord> syncRecords = null;
        Cursor cursor = null;
        try {
            if (readDatabase == null) return null;
            // Picks up three kinds in one query: TRACK_ITEM and UPDATE_HUB, which this class
            // writes, and TRACK_SALE. It returns null in the same cases as getCommands.
            String sql = "SELECT * FROM DM_DATA_LOG"
                    + " WHERE NAME_TABLE = 'TRACK_ITEM' OR NAME_TABLE = 'TRACK_SALE' OR NAME_TABLE = 'UPDATE_HUB'";
            cursor = readDatabase.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                syncRecords = new ArrayList<SyncRecord>();
                if (cursor.moveToFirst()) {
                    do {
                        SyncRecord syncRecord = fromCursor(cursor);
                        syncRecords.add(syncRecord);
                        AppLogger.logVerbose(TAG, "Id value " + syncRecord);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return syncRecords;
    }

    /**
     * tạo SyncRecord từ hàng đang trỏ cursor tương ứng với các trường trong bảng DM_DATA_LOG
     */
    private SyncRecord fromCursor(Cursor cursor) {
        SyncRecord record = new SyncRecord();
        // The cursor must be on a row that has ID, NAME_TABLE and DATA columns; ID is read as an
        // int.
        record.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        record.setTableName(cursor.getString(cursor.getColumnIndex("NAME_TABLE")));
        record.setData(cursor.getString(cursor.getColumnIndex("DATA")));
        return record;
    }

    /**
     * tạo đối tượng ContentValue từ DataLog
     */
    public static ContentValues toContentValues(SyncRecord dataLog) {
        // ID is left out, so only the data and its kind name are written.
        ContentValues values = new ContentValues();
        values.put("DATA", dataLog.getData());
        values.put("NAME_TABLE", dataLog.getTableName());
        return values;
    }

    /**
     * xoá data log theo id
     */
    public void deleteById(long id) {
        try {
            // The id is formatted into a quoted where clause, so id 42 gives ID = '42'; no
            // arguments array is passed.
            String where = "ID = '" + id + "'";
            writeDatabase.delete("DM_DATA_LOG", where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
