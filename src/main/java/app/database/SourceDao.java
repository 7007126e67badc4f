/*
 * Stores SourceInfo rows in DM_SOURCE, looked up by SOURCE_ID, behind one lazily created instance
 * whose read and write handles are opened in the constructor. toContentValues and fromCursor map a
 * SourceInfo to and from the same eight columns. replaceAll swaps the whole table contents inside
 * one transaction. The readers fetch all rows sorted by name, the rows for a set of ids, or the
 * row for one id, and they catch and print Exceptions, returning what they built or null instead
 * of throwing.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norrevik.fabikds.model.SourceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SourceDao {
    private static SourceDao instance;
    private KdsDatabaseHelper helper;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * Keys must match the names fromCursor reads; replaceAll inserts exactly these eight columns
     * for each source.
     */
    public static ContentValues toContentValues(SourceInfo sourceInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("SOURCE_ID", sourceInfo.getSourceId());
        contentValues.put("ACTIVE", sourceInfo.getActive());
        contentValues.put("SOURCE_NAME", sourceInfo.getSourceName());
        contentValues.put("DESCRIPTION", sourceInfo.getDescription());
        contentValues.put("BRAND_UID", sourceInfo.getBrandUid());
        contentValues.put("COMPANY_UID", sourceInfo.getCompanyUid());
        contentValues.put("ID", sourceInfo.getId());
        contentValues.put("IS_FB", sourceInfo.getIsFb());
        return contentValues;
    }

    /**
     * ACTIVE and IS_FB are read back as ints. A column absent from the query gives index -1, and
     * the read then throws.
     */
    private SourceInfo fromCursor(Cursor cursor) {
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSourceId(cursor.getString(cursor.getColumnIndex("SOURCE_ID")));
        sourceInfo.setActive(cursor.getInt(cursor.getColumnIndex("ACTIVE")));
        sourceInfo.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
        sourceInfo.setSourceName(cursor.getString(cursor.getColumnIndex("SOURCE_NAME")));
        sourceInfo.setBrandUid(cursor.getString(cursor.getColumnIndex("BRAND_UID")));
        sourceInfo.setCompanyUid(cursor.getString(cursor.getColumnIndex("COMPANY_UID")));
        sourceInfo.setId(cursor.getString(cursor.getColumnIndex("ID")));
        sourceInfo.setIsFb(cursor.getInt(cursor.getColumnIndex("IS_FB")));
        return sourceInfo;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Lazily creates one shared instance; the context is used only on the first call.
     */
    public static SourceDao getInstance(Context context) {
        if (instance == null) {
            instance = new SourceDao(context);
        }
        return instance;
    }

    private SourceDao(Context context) {
        this.helper = KdsDatabaseHelper.getInstance(context);
        this.readDb = this.helper.openReadable();
        this.writeDb = this.helper.openWritable();
    }

    /**
     * When called from replaceAll this runs inside that transaction, so the delete is undone if
     * the transaction rolls back. Its own exceptions are printed and swallowed.
     */
    public void deleteAll() {
        try {
            this.writeDb.execSQL("DELETE FROM DM_SOURCE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rows sorted by SOURCE_NAME, or an empty list, never null, when the table is empty or
     * the read handle is missing.
     */
    public ArrayList getAllSources() {
        Cursor cursor;
        ArrayList sources = new ArrayList();
        Cursor cursor2 = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
                return sources;
            }
            cursor = this.readDb.rawQuery("SELECT * FROM DM_SOURCE ORDER BY SOURCE_NAME ASC", null);
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        sources = new ArrayList();
                        if (cursor.moveToFirst()) {
                            do {
                                sources.add(fromCursor(cursor));
                            } while (cursor.moveToNext());
                        }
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
            return sources;
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
            closeCursor(cursor);
            return sources;
        } catch (Throwable th) {
            closeCursor(cursor2);
            throw th;
        }
    }

    /**
     * Unlike getAllSources, returns null rather than an empty list when no id matches, when ids is
     * null or empty, or when the read handle is missing.
     */
    public ArrayList getSourcesByIds(String[] ids) {
        Cursor cursor = null;
        ArrayList sources = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
            } else {
                // One bound placeholder per id.
                String placeholders = "";
                // An empty array gives an empty placeholders string and substring(0, -1) throws;
                // that exception is caught below and null is returned.
                String[] args = new String[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    placeholders = placeholders + "?,";
                    // String.valueOf turns a null element into the text "null", which is then
                    // bound like any other id.
                    args[i] = String.valueOf(ids[i]);
                }
                String query = "SELECT * FROM DM_SOURCE WHERE SOURCE_ID IN (?)";
                // For ids {"a","b","c"} the loop builds "?,?,?,", the trailing comma is cut, and
                // the query reads SOURCE_ID IN (?,?,?) with three bound args. The template holds a
                // single '?', so replace swaps only that one.
                cursor = this.readDb.rawQuery(query.replace("?", placeholders.substring(0, placeholders.length() - 1)), args);
                try {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            sources = new ArrayList();
                            if (cursor.moveToFirst()) {
                                do {
                                    sources.add(fromCursor(cursor));
                                } while (cursor.moveToNext());
                            }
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
            e.printStackTrace();
            closeCursor(null);
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
        return sources;
    }

    /**
     * A null or empty id returns null before any query runs. When several rows share the id, the
     * last one read is returned.
     */
    public SourceInfo getSource(String sourceId) {
        SourceInfo sourceInfo = null;
        if (TextUtils.isEmpty(sourceId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
            } else {
                String query = "SELECT * FROM DM_SOURCE WHERE SOURCE_ID = ?";
                cursor = this.readDb.rawQuery(query, new String[]{sourceId});
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            sourceInfo = fromCursor(cursor);
                        } while (cursor.moveToNext());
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
            e.printStackTrace();
            closeCursor(null);
            sourceInfo = null;
            return sourceInfo;
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
        return sourceInfo;
    }

    /**
     * Returns true for a null list without touching the table, false when beginning the
     * transaction or any insert throws, and true otherwise.
     */
    public boolean replaceAll(ArrayList sources) {
        boolean success = true;
        if (sources == null) {
            return true;
        }
        boolean result = false;
        try {
            this.writeDb.beginTransaction();
            // The delete runs inside the transaction, so an exception during the inserts rolls
            // back both the inserts and this delete, and the old rows remain.
            deleteAll();
            try {
                Iterator it = sources.iterator();
                while (it.hasNext()) {
                    // SQLiteDatabase.insert returns -1 rather than throwing when a row cannot be
                    // inserted, so such a row leaves success true and the transaction still
                    // commits.
                    this.writeDb.insert("DM_SOURCE", null, toContentValues((SourceInfo) it.next()));
                }
                this.writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                this.writeDb.endTransaction();
            }
            result = success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
