/*
 * Keeps the configured printers in DM_PRINTER, keyed by DEVICE_ID for save, update and delete,
 * through one shared instance with a readable and a writable handle. PrinterDevice objects become
 * rows through printerToValues and come back through cursorToPrinter. The getters and findFirst
 * methods read every row and filter in Java on isPrintLabel and isPrintOrderEnabled. No query has
 * an ORDER BY, so "first" means first in the order SQLite returns the rows. Each database method
 * catches and prints its own exceptions, so a failure gives an empty list, null or no effect.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import printer.model.PrinterDevice;

public class PrinterDao {
    private static PrinterDao instance;

    private KdsDatabaseHelper dbHelper;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * Both handles are opened once and kept for the life of the singleton.
     */
    private PrinterDao(Context context) {
        dbHelper = KdsDatabaseHelper.getInstance(context);
        readDb = dbHelper.openReadable();
        writeDb = dbHelper.openWritable();
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    @NonNull
    public static PrinterDao getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterDao(context);
        }
        return instance;
    }

    @NonNull
    private PrinterDevice cursorToPrinter(Cursor cursor) {
        PrinterDevice printerDevice = new PrinterDevice();
        printerDevice.setPrinterDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE_ID")));
        printerDevice.setPrinterName(cursor.getString(cursor.getColumnIndex("NAME_PRINTER")));
        printerDevice.setTypeConnected(cursor.getString(cursor.getColumnIndex("TYPE_PRINTER")));
        printerDevice.setType(cursor.getString(cursor.getColumnIndex("TYPE_PRINT")));
        printerDevice.setProductId(cursor.getInt(cursor.getColumnIndex("PRODUCTID")));
        printerDevice.setVendorId(cursor.getInt(cursor.getColumnIndex("VENDORID")));
        printerDevice.setPrintOrderFlag(cursor.getInt(cursor.getColumnIndex("USEPRINTORDER")));
        printerDevice.setIp(cursor.getString(cursor.getColumnIndex("IP")));
        printerDevice.setPort(cursor.getInt(cursor.getColumnIndex("PORT")));
        printerDevice.setExtraDataFromJson(cursor.getString(cursor.getColumnIndex("EXTRA_DATA")));
        return printerDevice;
    }

    @NonNull
    public static ContentValues printerToValues(@NonNull PrinterDevice printerDevice) {
        ContentValues values = new ContentValues();
        values.put("DEVICE_ID", printerDevice.getPrinterDeviceId());
        values.put("NAME_PRINTER", printerDevice.getPrinterName());
        values.put("TYPE_PRINTER", printerDevice.getTypeConnected());
        values.put("TYPE_PRINT", printerDevice.getType());
        values.put("PRODUCTID", printerDevice.getProductId());
        values.put("VENDORID", printerDevice.getVendorId());
        values.put("USEPRINTORDER", printerDevice.getPrintOrderFlag());
        values.put("IP", printerDevice.getIp());
        values.put("PORT", printerDevice.getPort());
        values.put("EXTRA_DATA", printerDevice.getExtraJson());
        return values;
    }

    /**
     * Uses the shared write handle, so when replaceAll calls it inside a transaction the delete
     * belongs to that transaction and is undone with it.
     */
    public void deleteAll() {
        try {
            String sql = "DELETE FROM DM_PRINTER";
            writeDb.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns a null id into the text "null", so rows whose DEVICE_ID is SQL NULL are
     * never removed. save relies on this method to clear the old row.
     */
    public void deleteByDeviceId(String deviceId) {
        try {
            // DELETE FROM DM_PRINTER WHERE DEVICE_ID = '<DEVICE_ID>'
            String where = "DEVICE_ID = ?";
            writeDb.delete("DM_PRINTER", where, new String[]{String.valueOf(deviceId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public ArrayList<PrinterDevice> getAll() {
        ArrayList<PrinterDevice> printerList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_PRINTER";
                cursor = readDb.rawQuery(query, null);

                if (cursor != null && cursor.getCount() > 0) {
                    printerList = new ArrayList<>();

                    if (cursor.moveToFirst()) {
                        do {
                            PrinterDevice printerDevice = cursorToPrinter(cursor);
                            printerList.add(printerDevice);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return printerList;
    }

    @NonNull
    public ArrayList<PrinterDevice> getAllValid() {
        ArrayList<PrinterDevice> printerList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_PRINTER";
                cursor = readDb.rawQuery(query, null);

                if (cursor != null && cursor.getCount() > 0) {
                    printerList = new ArrayList<>();

                    if (cursor.moveToFirst()) {
                        do {
                            PrinterDevice printerDevice = cursorToPrinter(cursor);
                            if (printerDevice.isPrintOrderEnabled())
                                printerList.add(printerDevice);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return printerList;
    }

    @Nullable
    public PrinterDevice getByDeviceId(String deviceId) {
        Cursor cursor = null;
        PrinterDevice printerDevice = null;
        try {
            if (readDb != null) {
                String query = "SELECT * FROM DM_PRINTER WHERE DEVICE_ID = ?";

                cursor = readDb.rawQuery(query, new String[]{deviceId});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        printerDevice = cursorToPrinter(cursor);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return printerDevice;
    }

    @Nullable
    public PrinterDevice findFirstPrimary() {
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String sql = "SELECT * FROM DM_PRINTER";
                cursor = readDb.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        PrinterDevice printerDevice = cursorToPrinter(cursor);
                        // Returning from inside the try still runs the finally block, so the
                        // cursor is closed on this early exit too.
                        if (printerDevice.isPrintLabel())
                            return printerDevice;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    @Nullable
    public PrinterDevice findFirstOther() {
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String sql = "SELECT * FROM DM_PRINTER";
                cursor = readDb.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        PrinterDevice printerDevice = cursorToPrinter(cursor);
                        if (!printerDevice.isPrintLabel() && !printerDevice.isPrintOrderEnabled())
                            return printerDevice;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    @Nullable
    public PrinterDevice findFirstEnabled() {
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String sql = "SELECT * FROM DM_PRINTER";
                cursor = readDb.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        PrinterDevice printerDevice = cursorToPrinter(cursor);
                        if (printerDevice.isPrintOrderEnabled())
                            return printerDevice;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Works as an upsert by DEVICE_ID: existing rows with the id are deleted, then the new row is
     * inserted. No transaction covers the two steps, and deleteByDeviceId swallows its own errors,
     * so the insert runs even if the delete failed.
     */
    public void save(@NonNull PrinterDevice printerDevice) {
        try {
            ContentValues values = printerToValues(printerDevice);
            deleteByDeviceId(printerDevice.getPrinterDeviceId());
            writeDb.insert("DM_PRINTER", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the table with the given list in one transaction. A null list leaves the table
     * untouched, while an empty list clears it.
     */
    public void replaceAll(ArrayList<PrinterDevice> printerList) {
        if (printerList == null)
            return;
        try {
            writeDb.beginTransaction();
            deleteAll();
            try {
                for (PrinterDevice printerDevice : printerList) {
                    ContentValues values = printerToValues(printerDevice);
                    // insert returns -1 on a failed row rather than throwing, so that row is
                    // dropped while the delete and the other inserts still commit.
                    writeDb.insert("DM_PRINTER", null, values);
                }
                // Skipped if anything in the loop threw; endTransaction then rolls back the
                // inserts and the preceding deleteAll, leaving the old rows in place.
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
     * Changes only an existing row with this device id; if none exists nothing is inserted, unlike
     * save.
     */
    public void update(@NonNull PrinterDevice printerDevice) {
        try {
            ContentValues values = printerToValues(printerDevice);
            String where = "DEVICE_ID = ?";
            writeDb.update("DM_PRINTER", values, where, new String[]{printerDevice.getPrinterDeviceId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
