/*
 * Tracks, per table name in DM_REVISION, a server revision and a local revision, so callers can
 * compare the two to see which tables are behind. upsertAll and insertMissing write the
 * server-side fields from TableRevision objects through toContentValues, which leaves
 * LOCAL_REVISON out, so an update never resets the local revision. bumpLocalRevision later copies
 * the stored server revision into the local one through toLocalRevisionValues. Reads go through
 * getRevision for one table, or through getAllRevisions and getAllRevisionSummaries, which differ
 * only in how many fields their row mapper fills. The single instance holds read and write handles
 * opened once in its constructor.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevik.fabikds.model.TableRevision;

import java.util.ArrayList;
import java.util.Iterator;

public class RevisionDao {
    private static RevisionDao instance;
    private KdsDatabaseHelper helper;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * Carries only ID and LOCAL_REVISON, so an update made with it changes the local revision and
     * leaves the server revision and brand fields as stored.
     */
    public static ContentValues toLocalRevisionValues(TableRevision tableRevision) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", tableRevision.getId());
        contentValues.put("LOCAL_REVISON", tableRevision.getLocalRevision());
        return contentValues;
    }

    /**
     * Maps the full row except STORE_UID, which toContentValues writes but this mapper does not
     * read back. A column missing from the result gives index -1, and the read then throws.
     */
    private TableRevision fromCursor(Cursor cursor) {
        TableRevision tableRevision = new TableRevision();
        tableRevision.setId(cursor.getString(cursor.getColumnIndex("ID")));
        tableRevision.setBrandUid(cursor.getString(cursor.getColumnIndex("BRAND_UID")));
        tableRevision.setTableName(cursor.getString(cursor.getColumnIndex("NAME_TABLE")));
        tableRevision.setServerRevision(cursor.getLong(cursor.getColumnIndex("SERVER_REVISION")));
        tableRevision.setLocalRevision(cursor.getLong(cursor.getColumnIndex("LOCAL_REVISON")));
        return tableRevision;
    }

    /**
     * Fills only the table name and the two revision numbers; ID and BRAND_UID stay unset on the
     * returned object.
     */
    private TableRevision summaryFromCursor(Cursor cursor) {
        TableRevision tableRevision = new TableRevision();
        tableRevision.setTableName(cursor.getString(cursor.getColumnIndex("NAME_TABLE")));
        tableRevision.setServerRevision(cursor.getLong(cursor.getColumnIndex("SERVER_REVISION")));
        tableRevision.setLocalRevision(cursor.getLong(cursor.getColumnIndex("LOCAL_REVISON")));
        return tableRevision;
    }

    /**
     * Holds the server-side fields only. LOCAL_REVISON is absent, so an insert with these values
     * leaves that column to the table's default and an update keeps the stored local revision.
     */
    public static ContentValues toContentValues(TableRevision tableRevision) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", tableRevision.getId());
        contentValues.put("BRAND_UID", tableRevision.getBrandUid());
        contentValues.put("STORE_UID", tableRevision.getStoreUid());
        contentValues.put("SERVER_REVISION", tableRevision.getServerRevision());
        contentValues.put("NAME_TABLE", tableRevision.getTableName());
        return contentValues;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Lazily creates one shared instance; the context matters only on the first call.
     */
    public static RevisionDao getInstance(Context context) {
        if (instance == null) {
            instance = new RevisionDao(context);
        }
        return instance;
    }

    private RevisionDao(Context context) {
        this.helper = KdsDatabaseHelper.getInstance(context);
        this.readDb = this.helper.openReadable();
        this.writeDb = this.helper.openWritable();
    }

    /**
     * Deletes every row with the given name. Exceptions are printed and swallowed, so a failure
     * here does not abort a caller that is inside a transaction.
     */
    public void deleteByTableName(String tableName) {
        try {
            this.writeDb.delete("DM_REVISION", "NAME_TABLE = ?", new String[]{tableName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every row as a fully mapped TableRevision, or an empty list, never null, when the
     * table is empty or the read handle is missing.
     */
    public ArrayList getAllRevisions() {
        Cursor cursor;
        ArrayList revisions = new ArrayList();
        Cursor cursor2 = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
            } else {
                cursor = this.readDb.rawQuery("SELECT * FROM DM_REVISION", null);
                try {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            revisions = new ArrayList();
                            if (cursor.moveToFirst()) {
                                do {
                                    revisions.add(fromCursor(cursor));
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
            cursor = null;
            e.printStackTrace();
            closeCursor(cursor);
            return revisions;
        } catch (Throwable th) {
            closeCursor(cursor2);
            throw th;
        }
        return revisions;
    }

    /**
     * Same query and control flow as getAllRevisions, but each row is mapped by summaryFromCursor,
     * so only the name and the two revisions are set.
     */
    public ArrayList getAllRevisionSummaries() {
        Cursor cursor;
        ArrayList revisions = new ArrayList();
        Cursor cursor2 = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
            } else {
                cursor = this.readDb.rawQuery("SELECT * FROM DM_REVISION", null);
                try {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            revisions = new ArrayList();
                            if (cursor.moveToFirst()) {
                                do {
                                    revisions.add(summaryFromCursor(cursor));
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
            cursor = null;
            e.printStackTrace();
            closeCursor(cursor);
            return revisions;
        } catch (Throwable th) {
            closeCursor(cursor2);
            throw th;
        }
        return revisions;
    }

    /**
     * Returns null when no row has this name or the query throws. If several rows share the name,
     * the loop replaces the result on each pass and the last row read wins.
     */
    public TableRevision getRevision(String tableName) {
        Cursor cursor = null;
        TableRevision tableRevision = null;
        try {
            if (this.readDb == null) {
                closeCursor(null);
            } else {
                cursor = this.readDb.rawQuery("SELECT * FROM DM_REVISION WHERE NAME_TABLE = ?", new String[]{tableName});
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                tableRevision = fromCursor(cursor);
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                closeCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeCursor(null);
            tableRevision = null;
            return tableRevision;
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
        return tableRevision;
    }

    /**
     * Adds only revisions whose table name is not stored yet; existing rows are left as they are,
     * server revision included. All inserts share one transaction: an exception on any item skips
     * setTransactionSuccessful, so endTransaction rolls back every insert in the batch. A null
     * list does nothing.
     */
    public void insertMissing(ArrayList revisions) {
        if (revisions != null) {
            try {
                this.writeDb.beginTransaction();
                try {
                    Iterator it = revisions.iterator();
                    while (it.hasNext()) {
                        TableRevision tableRevision = (TableRevision) it.next();
                        // This lookup cursor is opened on each pass and closed once checked.
                        Cursor cursor = this.readDb.rawQuery("SELECT * FROM DM_REVISION WHERE NAME_TABLE = ?", new String[]{tableRevision.getTableName()});
                        // Only whether a row exists decides the branch; the row's contents are not
                        // read.
                        boolean found = cursor != null && cursor.moveToFirst();
                        closeCursor(cursor);
                        if (!found) {
                            ContentValues values = toContentValues(tableRevision);
                            deleteByTableName(tableRevision.getTableName());
                            this.writeDb.insert("DM_REVISION", null, values);
                        }
                    }
                    this.writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.writeDb.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Brings each table's stored server fields up to the given values. With a stored 'orders' row
     * and a new 'items' entry, 'orders' is updated in place and keeps its local revision, while
     * 'items' is inserted. As in insertMissing, one transaction covers the whole list and an
     * exception rolls all of it back.
     */
    public void upsertAll(ArrayList revisions) {
        if (revisions != null) {
            try {
                this.writeDb.beginTransaction();
                try {
                    Iterator it = revisions.iterator();
                    while (it.hasNext()) {
                        TableRevision tableRevision = (TableRevision) it.next();
                        Cursor cursor = this.readDb.rawQuery("SELECT * FROM DM_REVISION WHERE NAME_TABLE = ?", new String[]{tableRevision.getTableName()});
                        ContentValues values;
                        boolean exists = cursor != null && cursor.moveToFirst();
                        closeCursor(cursor);
                        if (exists) {
                            values = toContentValues(tableRevision);
                            // The update also rewrites ID, so the stored ID becomes the incoming
                            // object's ID.
                            this.writeDb.update("DM_REVISION", values, "NAME_TABLE = ?", new String[]{tableRevision.getTableName()});
                        } else {
                            values = toContentValues(tableRevision);
                            deleteByTableName(tableRevision.getTableName());
                            this.writeDb.insert("DM_REVISION", null, values);
                        }
                    }
                    this.writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.writeDb.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Marks the stored local revision as caught up with the server revision.
    public void bumpLocalRevision(String tableName) {
        try {
            // getRevision returns null for an unknown table; the next line then throws, the
            // exception is printed and nothing is written.
            TableRevision revision = getRevision(tableName);
            // After this the two compare equal: a stored server revision of 42 makes the local
            // revision 42.
            revision.setLocalRevision(revision.getServerRevision());
            ContentValues values = toLocalRevisionValues(revision);
            // Matches on the name read back by getRevision, which equals the tableName argument
            // because that query selected on it.
            this.writeDb.update("DM_REVISION", values, "NAME_TABLE = ?", new String[]{revision.getTableName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
