/*
 * Stores item type records in the DM_ITEM_TYPE table of the database supplied by
 * KdsDatabaseHelper, and reads them back. One shared instance opens a read handle and a write
 * handle once and reuses them in every call. insertAll replaces the whole table inside one
 * transaction, using toContentValues to build each row. getNonMaterialTypes reads rows back
 * through cursorToItemType. Both mappings use the same fifteen column names, so a column added to
 * one must be added to the other.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevik.fabikds.model.item.DmItemType;

import java.util.ArrayList;

public class ItemTypeDao {

    /**
     * Created lazily by the first getInstance call; later calls return this object and ignore the
     * Context they pass.
     */
    private static ItemTypeDao instance;
    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;
    private KdsDatabaseHelper dbHelper;

    private ItemTypeDao(Context context) {
        dbHelper = KdsDatabaseHelper.getInstance(context);
        // Both handles are opened once here and kept for the instance's lifetime; no method below
        // reopens them.
        readDb = dbHelper.openReadable();
        writeDb = dbHelper.openWritable();
    }

    public static ItemTypeDao getInstance(Context context) {
        if (instance == null) {
            instance = new ItemTypeDao(context);
        }
        return instance;
    }

    /**
     * Ham dong lai cursor.
     * @param cursor cursor can dong
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public void deleteAll() {
        try {
            // Errors are printed and swallowed, so insertAll is never told that the delete failed
            // and goes on inserting.
            writeDb.execSQL("DELETE FROM DM_ITEM_TYPE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ham xoa het va insert lai danh sach nhom hang.
     *
     * @param items danh sach nhom hang
     * @return true/false
     */
    public boolean insertAll(ArrayList<DmItemType> items) {
        boolean result = true;
        try {
            // A null list returns true and leaves the table untouched, whereas an empty list
            // clears the table and commits the empty result.
            if (items == null) {
                return result;
            }
            writeDb.beginTransaction();
            // The delete runs inside the open transaction, so if the insert loop throws,
            // endTransaction rolls the delete back and the old rows remain.
            deleteAll();
            try {
                for (DmItemType item : items) {
                    ContentValues cv = ItemTypeDao.toContentValues(item);
                    // SQLiteDatabase.insert reports a failed row by returning -1 instead of
                    // throwing, so such a row is left out while the other rows are still committed
                    // and true is returned.
                    writeDb.insert("DM_ITEM_TYPE", null, cv);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Static so a row can be built without an instance; the keys must stay identical to the column
     * names read in cursorToItemType.
     */
    public static ContentValues toContentValues(DmItemType itemType) {
        ContentValues cv = new ContentValues();
        cv.put("ID", itemType.getId());
        cv.put("ITEM_TYPE_ID", itemType.getItemTypeId());
        cv.put("ITEM_TYPE_NAME", itemType.getItemTypeName());
        cv.put("ITEM_TYPE_PARENT_ID", itemType.getItemTypeParentId());
        cv.put("ITEM_TYPE_COLOR", itemType.getItemTypeColor());
        cv.put("IS_MATERIAL", itemType.getIsMaterial());
        cv.put("PRINT_NAME_MENU", itemType.getPrintNameMenu());
        cv.put("IMAGE_PATH", itemType.getImagePath());
        cv.put("SORT", itemType.getSort());
        cv.put("ACTIVE", itemType.getActive());
        cv.put("BRAND_UID", itemType.getBrandUid());
        cv.put("DESCRIPTION", itemType.getDescription());
        cv.put("COMPANY_UID", itemType.getCompanyUid());
        cv.put("LIST_POSITION_PRINTER_ID", itemType.getListPrinterPositionId());
        cv.put("LIST_ITEMID", itemType.getListItemJson());
        return cv;
    }


    /**
     * @return danh sach nhom hang
     */
    public ArrayList<DmItemType> getNonMaterialTypes() {
        ArrayList<DmItemType> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return list;
            }
            // IS_MATERIAL is read as an int, so 0 selects the non-material types; rows come back
            // in ascending SORT order, and that order is kept in the list.
            String sqlStr = "SELECT * FROM DM_ITEM_TYPE WHERE IS_MATERIAL =0 ORDER BY SORT ASC";
            cursor = readDb.rawQuery(sqlStr, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        DmItemType item = cursorToItemType(cursor);
                        list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // The method returns an empty list on a null handle, on no rows or on an error, never
            // null; an error partway through the loop keeps the items already added.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Converts only the row the cursor is positioned on and does not move the cursor; the caller
     * drives the iteration.
     */
    private DmItemType cursorToItemType(Cursor cursor) {
        DmItemType item = new DmItemType();
        item.setId(cursor.getString(cursor.getColumnIndex("ID")));
        item.setItemTypeId(cursor.getString(cursor.getColumnIndex("ITEM_TYPE_ID")));
        item.setItemTypeName(cursor.getString(cursor.getColumnIndex("ITEM_TYPE_NAME")));
        item.setItemTypeParentId(cursor.getString(cursor.getColumnIndex("ITEM_TYPE_PARENT_ID")));
        item.setItemTypeColor(cursor.getString(cursor.getColumnIndex("ITEM_TYPE_COLOR")));
        item.setIsMaterial(cursor.getInt(cursor.getColumnIndex("IS_MATERIAL")));
        item.setPrintNameMenu(cursor.getString(cursor.getColumnIndex("PRINT_NAME_MENU")));
        item.setImagePath(cursor.getString(cursor.getColumnIndex("IMAGE_PATH")));
        item.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
        item.setActive(cursor.getInt(cursor.getColumnIndex("ACTIVE")));
        item.setBrandUid(cursor.getString(cursor.getColumnIndex("BRAND_UID")));
        item.setCompanyUid(cursor.getString(cursor.getColumnIndex("COMPANY_UID")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
        item.setListItem(cursor.getString(cursor.getColumnIndex("LIST_ITEMID")));
        item.setListPrinterPositionId(cursor.getString(cursor.getColumnIndex("LIST_POSITION_PRINTER_ID")));
        return item;
    }
}
