/*
 * Stores the table list in DM_TABLE. One shared instance takes the helper's cached readable and
 * writable handles when it is built and reuses them. insertAll replaces the whole content in a
 * single transaction, deleting the old rows and then inserting each record converted by
 * toContentValues.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.TableRecord;

public class TableDao {

    private KdsDatabaseHelper helper;
    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;
    private static TableDao instance;

    private TableDao(Context context) {
        helper = KdsDatabaseHelper.getInstance(context);
        readDb = helper.openReadable();
        writeDb = helper.openWritable();
    }

    public static TableDao getInstance(Context context) {
        if (instance == null) {
            instance = new TableDao(context);
        }
        return instance;
    }

    /**
     * Keys must match the DM_TABLE column names exactly, including the DESCRIPTIION spelling, or
     * the insert for that row fails.
     */
    public static ContentValues toContentValues(TableRecord record) {
        ContentValues values = new ContentValues();
        values.put("TABLE_ID", record.getTableId());
        values.put("TABLE_NAME", record.getTableName());
        values.put("DESCRIPTIION", record.getDescription());
        values.put("ACTIVE", record.getActive());
        values.put("AREA_ID", record.getAreaId());
        values.put("BRAND_UID", record.getBrandUid());
        values.put("STORE_UID", record.getStoreUid());
        values.put("COMPANY_UID", record.getCompanyUid());
        values.put("SOURCE_ID", record.getSourceId());
        values.put("AREA_UID", record.getAreaUid());
        values.put("SORT", record.getSort());
        values.put("ID", record.getId());

        return values;
    }

    public void clearTables() {
        try {
            writeDb.execSQL("DELETE FROM DM_TABLE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertAll(ArrayList<TableRecord> records) {
        // A null list leaves existing rows in place, while an empty list clears the table and
        // commits.
        if (records == null)
            return;
        try {
            writeDb.beginTransaction();
            //Xóa bản cũ đi
            clearTables();
            try {
                for (TableRecord record : records) {
                    ContentValues values = toContentValues(record);
                    // SQLiteDatabase.insert returns -1 instead of throwing on a constraint error,
                    // so a bad row is skipped and the transaction still commits.
                    writeDb.insert("DM_TABLE", null, values);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Commits only if setTransactionSuccessful was reached; an exception in the loop
                // rolls back both the delete and the inserts.
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
