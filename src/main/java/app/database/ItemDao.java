/*
 * Reads and writes the DM_ITEM menu table through one shared object that opens a readable and a
 * writable SQLiteDatabase from KdsDatabaseHelper when it is built. The two listing methods first
 * read item rows joined with DM_ITEM_TYPE and map each row with cursorToItem. They then read
 * package rows joined with DM_PROMOTION and put the packages that pass the active, expiry, weekday
 * and hour checks at the front of the list as combo items. saveAll replaces the table contents in
 * a single transaction: deleteAll runs first, then each item from toContentValues is inserted.
 * Callers get the object through getInstance.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.promotion.Promotion;
import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.ModelConverter;

import java.util.ArrayList;

public class ItemDao {

    /**
     * Created lazily by getInstance. After that, every call returns this same object, whatever
     * Context it is given.
     */
    private static ItemDao instance;

    private KdsDatabaseHelper dbHelper;
    /**
     * Both handles are opened once in the constructor and kept for the object's lifetime; the
     * listing methods skip all queries when readDb is null.
     */
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * Tag passed to AppLogger for the query log lines.
     */
    private static String logTag = "e";

    private ItemDao(Context context) {
        dbHelper = KdsDatabaseHelper.getInstance(context);
        readDb = dbHelper.openReadable();
        writeDb = dbHelper.openWritable();
    }

    /**
     * The null check lets the finally blocks pass a cursor variable that was never assigned
     * because rawQuery was never reached.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Only the first call's context is used. For example, a call with context A followed by one
     * with context B returns the object built from A.
     */
    public static ItemDao getInstance(Context context) {
        if (instance == null) {
            instance = new ItemDao(context);
        }
        return instance;
    }

    /**
     * Reads the row the cursor is currently on and does not move the cursor. Columns are looked up
     * by name, so the SELECT aliases (ID, ACTIVE, SORT, DESCRIPTION and others prefixed with
     * DM_ITEM) decide which table's value each field gets.
     */
    private MenuItem2 cursorToItem(Cursor cursor) {
        MenuItem2 item = new MenuItem2();
        item.setItemId(cursor.getString(cursor.getColumnIndex("ITEM_ID")));
        item.setId(cursor.getString(cursor.getColumnIndex("ID")));
        item.setItemName(cursor.getString(cursor.getColumnIndex("ITEM_NAME")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
        item.setOtsPrice(cursor.getDouble(cursor.getColumnIndex("OTS_PRICE")));
        item.setOtsTax(cursor.getDouble(cursor.getColumnIndex("OTS_TAX")));
        item.setTaPrice(cursor.getDouble(cursor.getColumnIndex("TA_PRICE")));
        item.setTaTax(cursor.getDouble(cursor.getColumnIndex("TA_TAX")));
        item.setTimeSaleHourDay(cursor.getInt(cursor.getColumnIndex("TIME_SALE_HOUR_DAY")));
        item.setTimeSaleDateWeek(cursor.getInt(cursor.getColumnIndex("TIME_SALE_DATE_WEEK")));
        item.setIsEatWith(cursor.getInt(cursor.getColumnIndex("IS_EAT_WIDTH")));
        item.setImagePathThumb(cursor.getString(cursor.getColumnIndex("IMAGE_PATH_THUMB")));
        item.setImagePath(cursor.getString(cursor.getColumnIndex("IMAGE_PATH")));
        item.setItemColor(cursor.getString(cursor.getColumnIndex("ITEM_COLOR")));
        item.setActive(cursor.getInt(cursor.getColumnIndex("ACTIVE")));
        item.setItemIdMapping(cursor.getString(cursor.getColumnIndex("ITEM_ID_MAPPING")));
        item.setEffectiveDate(cursor.getString(cursor.getColumnIndex("EFFECTIVE_DATE")));
        item.setExpireDate(cursor.getString(cursor.getColumnIndex("EXPIRE_DATE")));
        item.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
        item.setItemTypeId(cursor.getString(cursor.getColumnIndex("ITEM_TYPE_ID")));
        item.setVatTaxRate(cursor.getDouble(cursor.getColumnIndex("VAT_TAX_RATE")));
        item.setStockQuantity(cursor.getInt(cursor.getColumnIndex("STOCK_QUANTITY")));
        item.setIsStock(cursor.getInt(cursor.getColumnIndex("IS_STOCK")));

        item.setUnitName(cursor.getString(cursor.getColumnIndex("UNIT_NAME")));
        item.setUnitUid(cursor.getString(cursor.getColumnIndex("UNIT_UID")));
        item.setCustomizationUid(cursor.getString(cursor.getColumnIndex("CUSTOMIZATION_UID")));
        item.setBrandUid(cursor.getString(cursor.getColumnIndex("BRAND_UID")));
        item.setCompanyUid(cursor.getString(cursor.getColumnIndex("COMPANY_UID")));
        item.setCityName(cursor.getString(cursor.getColumnIndex("CITY_NAME")));
        // getColumnIndex gives -1 for a name not in the result, so the two joined-table fields are
        // only set when the query selected them; all other columns are read without this check.
        int itemTypeNameIndex = cursor.getColumnIndex("ITEM_TYPE_NAME");
        if (itemTypeNameIndex != -1) { // 列存在
            item.setItemTypeName(cursor.getString(itemTypeNameIndex));
        }

        int itemTypeUidIndex = cursor.getColumnIndex("TYPE_UID");
        if (itemTypeUidIndex != -1) { // 列存在
            item.setItemTypeUid(cursor.getString(itemTypeUidIndex));
        }
        item.setCityUid(cursor.getString(cursor.getColumnIndex("CITY_UID")));
        // The CUSTOMIZATION text is stored as-is through setJsCus. toContentValues writes the same
        // column from getCustomizationsJson.
        item.setJsCus(cursor.getString(cursor.getColumnIndex("CUSTOMIZATION")));

        item.setApplyWithStore(cursor.getInt(cursor.getColumnIndex("APPLY_WITH_STORE")));
        item.setRequestKdsBeforeDel(cursor.getInt(cursor.getColumnIndex("REQUEST_KDS_BEFORE_DEL")));

        return item;

    }

    /**
     * Builds the DM_ITEM row for an item using the column names that cursorToItem reads. The item
     * type name and type uid are not written, because on reads they come from the DM_ITEM_TYPE
     * join.
     */
    public static ContentValues toContentValues(MenuItem2 item) {
        ContentValues values = new ContentValues();

        values.put("ITEM_ID", item.getItemId());
        values.put("ITEM_TYPE_ID", item.getItemTypeId());
        values.put("ITEM_NAME", item.getItemName());
        values.put("DESCRIPTION", item.getDescription());
        values.put("OTS_PRICE", item.getOtsPrice());
        values.put("OTS_TAX", item.getOtsTax());
        values.put("TA_PRICE", item.getTaPrice());
        values.put("TA_TAX", item.getTaTax());
        values.put("TIME_SALE_HOUR_DAY", item.getTimeSaleHourDay());
        values.put("TIME_SALE_DATE_WEEK", item.getTimeSaleDateWeek());
        values.put("IS_EAT_WIDTH", item.getIsEatWith());
        values.put("IMAGE_PATH_THUMB", item.getImagePathThumb());
        values.put("IMAGE_PATH", item.getImagePath());
        values.put("ITEM_COLOR", item.getItemColor());
        values.put("ACTIVE", item.getActive());
        values.put("ITEM_ID_MAPPING", item.getItemIdMapping());
        values.put("EFFECTIVE_DATE", item.getEffectiveDate());
        values.put("EXPIRE_DATE", item.getExpireDate());
        values.put("SORT", item.getSort());
        // ContentValues keeps one value per key, so this second put of ITEM_TYPE_ID replaces the
        // first with the same value.
        values.put("ITEM_TYPE_ID", item.getItemTypeId());
        values.put("VAT_TAX_RATE", item.getVatTaxRate());
        values.put("STOCK_QUANTITY", item.getStockQuantity());
        values.put("IS_STOCK", item.getIsStock());
        values.put("CITY_NAME", item.getCityName());

        values.put("UNIT_NAME", item.getUnitName());
        values.put("UNIT_UID", item.getUnitUid());
        values.put("CUSTOMIZATION_UID", item.getCustomizationUid());
        values.put("BRAND_UID", item.getBrandUid());
        values.put("COMPANY_UID", item.getCompanyUid());
        values.put("ID", item.getId());
        values.put("CITY_UID", item.getCityUid());
        values.put("CUSTOMIZATION", item.getCustomizationsJson());
        values.put("APPLY_WITH_STORE", item.getApplyWithStore());
        values.put("REQUEST_KDS_BEFORE_DEL", item.getRequestKdsBeforeDel());

        return values;
    }

    /**
     * Removes every DM_ITEM row. Errors are printed and swallowed, so the caller cannot tell
     * whether the delete ran.
     */
    public void deleteAll() {
        try {
            writeDb.execSQL("DELETE FROM DM_ITEM");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns items of every ACTIVE value, followed after the filtered packages are prepended. The
     * result is an empty list when both queries return no rows. If an exception happens partway
     * through, whatever rows were already added are returned.
     */
    public ArrayList getAllItems() {
        ArrayList lstItem = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (readDb != null) {
                // The LEFT JOIN keeps items with no matching type, and their TYPE_UID and
                // ITEM_TYPE_NAME are null. SQLite sorts nulls first in ascending order, so those
                // items come before the typed groups; the rest are ordered by type sort, then type
                // name, then item sort.
                String query = "SELECT   DM_ITEM.ID AS  ID  , DM_ITEM.ACTIVE AS ACTIVE, ITEM_ID  , OTS_PRICE  , OTS_TAX  , TA_PRICE  , TA_TAX  "
                        + ", TIME_SALE_HOUR_DAY  , TIME_SALE_DATE_WEEK  , DM_ITEM.IMAGE_PATH AS IMAGE_PATH, ITEM_COLOR  , ITEM_ID_MAPPING  "
                        + ", EFFECTIVE_DATE  , EXPIRE_DATE  , DM_ITEM.ITEM_TYPE_ID AS ITEM_TYPE_ID , ITEM_NAME  ,IMAGE_PATH_THUMB  "
                        + ",DM_ITEM.DESCRIPTION AS DESCRIPTION , CITY_NAME  ,VAT_TAX_RATE  ,IS_STOCK  ,APPLY_WITH_STORE  ,STOCK_QUANTITY  "
                        + ",DM_ITEM.SORT AS SORT ,IS_EAT_WIDTH  ,UNIT_NAME  , UNIT_UID  , CUSTOMIZATION , REQUEST_KDS_BEFORE_DEL , EXTRA_DATA "
                        + ", CUSTOMIZATION_UID  , DM_ITEM.BRAND_UID AS BRAND_UID, DM_ITEM.COMPANY_UID AS COMPANY_UID, DM_ITEM.CITY_UID AS CITY_UID"
                        + ", DM_ITEM_TYPE.ID AS TYPE_UID , CUSTOMIZATION , DM_ITEM_TYPE.ITEM_TYPE_NAME AS ITEM_TYPE_NAME"
                        + " FROM DM_ITEM LEFT JOIN DM_ITEM_TYPE ON  DM_ITEM_TYPE.ITEM_TYPE_ID = DM_ITEM.ITEM_TYPE_ID"
                        + " ORDER BY DM_ITEM_TYPE.SORT,DM_ITEM_TYPE.ITEM_TYPE_NAME,DM_ITEM.SORT ASC";

                AppLogger.logVerbose(logTag, "QUERY ALL ITEM " + query);
                cursor = readDb.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Replaces the still-empty list from the start of the method, so nothing is
                    // lost.
                    lstItem = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            MenuItem2 item = cursorToItem(cursor);
                            lstItem.add(item);
                        } while (cursor.moveToNext());
                    }
                }
                // The item cursor has to be closed here because the variable is reassigned next.
                // The finally block only sees the package cursor.
                closeCursor(cursor);

                // Columns are aliased to the names PackageDao.fromCursor reads, including
                // DESCRIPTIION and PROMOTION_UID. Through the LEFT JOIN, a package with no
                // matching promotion still appears, with null promotion fields.
                String packageQuery = "SELECT DM_PACKAGE.PACKAGE_ID AS  PACKAGE_ID  , DM_PACKAGE.ACTIVE AS ACTIVE, DM_PACKAGE.ID AS ID, PAKAGE_NAME  "
                        + ", TA_VALUE  , IMAGE_PATH  , IMAGE_PATH_THUMB  , ITEM_COLOR , OTS_VALUE  , FROM_DATE  , TO_DATE  , SORT "
                        + ", TIME_SALE_HOUR_DAY  , TIME_SALE_DATE_WEEK  , PACKAGE_DETAIL "
                        + ", DM_PACKAGE.DESCRIPTIION  AS DESCRIPTIION , DM_PACKAGE.BRAND_UID  AS BRAND_UID "
                        + ", DM_PACKAGE.STORE_UID  AS STORE_UID , DM_PACKAGE.COMPANY_UID  AS COMPANY_UID "
                        + ", DM_PROMOTION.ID AS PROMOTION_UID , DM_PROMOTION.PROMOTION_ID AS PROMOTION_ID "
                        + ", DM_PROMOTION.PROMOTION_NAME AS PROMOTION_NAME  "
                        + " FROM DM_PACKAGE LEFT JOIN DM_PROMOTION ON  DM_PROMOTION.ID = DM_PACKAGE.PROMOTION_UID"
                        + " ORDER BY DM_PACKAGE.SORT DESC";

                cursor = readDb.rawQuery(packageQuery, null);
                AppLogger.logDebug(logTag, "Query: " + packageQuery);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            Promotion pack = PackageDao.fromCursor(cursor);
                            // Packages that pass every check are inserted at index 0, one at a
                            // time. The cursor is ordered by SORT descending, so the list ends up
                            // holding packages in ascending SORT order ahead of all items. The
                            // isExpired() result must be false for a package to appear here.
                            if (pack.getActive() != 0 && !pack.isExpired() && pack.isValidWeekday() && pack.isValidHour()) {
                                // Example: passing packages with SORT 5, 3, 1 arrive in that
                                // order. The list becomes [5, items], then [3, 5, items], then [1,
                                // 3, 5, items].
                                lstItem.add(0, ModelConverter.toComboItem(pack));
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            // The failure is only printed, and the caller receives the partially built list.
            ex.printStackTrace();
        } finally {
            // Closes whichever cursor was assigned last. If the failure came before rawQuery, it
            // is still null.
            closeCursor(cursor);
        }

        return lstItem;
    }

    /**
     * Same flow as getAllItems, but the WHERE clause keeps only items with ACTIVE exactly 1.
     * Packages still use the non-zero ACTIVE test, so a package with ACTIVE 2 is listed while an
     * item with ACTIVE 2 is not.
     */
    public ArrayList getActiveItems() {
        ArrayList lstItem = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (readDb != null) {
                String query = "SELECT   DM_ITEM.ID AS  ID  , DM_ITEM.ACTIVE AS ACTIVE, ITEM_ID  , OTS_PRICE  , OTS_TAX  , TA_PRICE  , TA_TAX  "
                        + ", TIME_SALE_HOUR_DAY  , TIME_SALE_DATE_WEEK  , DM_ITEM.IMAGE_PATH AS IMAGE_PATH, ITEM_COLOR  , ITEM_ID_MAPPING  "
                        + ", EFFECTIVE_DATE  , EXPIRE_DATE  , DM_ITEM.ITEM_TYPE_ID AS ITEM_TYPE_ID , ITEM_NAME  ,IMAGE_PATH_THUMB  "
                        + ",DM_ITEM.DESCRIPTION AS DESCRIPTION , CITY_NAME  ,VAT_TAX_RATE  ,IS_STOCK  ,APPLY_WITH_STORE  ,STOCK_QUANTITY  "
                        + ",DM_ITEM.SORT AS SORT ,IS_EAT_WIDTH  ,UNIT_NAME  , UNIT_UID  , CUSTOMIZATION , REQUEST_KDS_BEFORE_DEL , EXTRA_DATA "
                        + ", CUSTOMIZATION_UID  , DM_ITEM.BRAND_UID AS BRAND_UID, DM_ITEM.COMPANY_UID AS COMPANY_UID, DM_ITEM.CITY_UID AS CITY_UID"
                        + ", DM_ITEM_TYPE.ID AS TYPE_UID , CUSTOMIZATION , DM_ITEM_TYPE.ITEM_TYPE_NAME AS ITEM_TYPE_NAME"
                        + " FROM DM_ITEM LEFT JOIN DM_ITEM_TYPE ON  DM_ITEM_TYPE.ITEM_TYPE_ID = DM_ITEM.ITEM_TYPE_ID"
                        + " WHERE  DM_ITEM.ACTIVE = 1"
                        + " ORDER BY DM_ITEM_TYPE.SORT,DM_ITEM_TYPE.ITEM_TYPE_NAME,DM_ITEM.SORT ASC";

                // Unlike getAllItems, the item query is not logged here.
                cursor = readDb.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    lstItem = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            MenuItem2 item = cursorToItem(cursor);
                            lstItem.add(item);

                        } while (cursor.moveToNext());
                    }
                }
                // Closed before reuse of the variable, for the same reason as in getAllItems.
                closeCursor(cursor);

                String packageQuery = "SELECT DM_PACKAGE.PACKAGE_ID AS  PACKAGE_ID  , DM_PACKAGE.ACTIVE AS ACTIVE, DM_PACKAGE.ID AS ID, PAKAGE_NAME  "
                        + ", TA_VALUE  , IMAGE_PATH  , IMAGE_PATH_THUMB  , ITEM_COLOR , OTS_VALUE  , FROM_DATE  , TO_DATE  , SORT "
                        + ", TIME_SALE_HOUR_DAY  , TIME_SALE_DATE_WEEK  , PACKAGE_DETAIL "
                        + ", DM_PACKAGE.DESCRIPTIION  AS DESCRIPTIION , DM_PACKAGE.BRAND_UID  AS BRAND_UID "
                        + ", DM_PACKAGE.STORE_UID  AS STORE_UID , DM_PACKAGE.COMPANY_UID  AS COMPANY_UID "
                        + ", DM_PROMOTION.ID AS PROMOTION_UID , DM_PROMOTION.PROMOTION_ID AS PROMOTION_ID "
                        + ", DM_PROMOTION.PROMOTION_NAME AS PROMOTION_NAME  "
                        + " FROM DM_PACKAGE LEFT JOIN DM_PROMOTION ON  DM_PROMOTION.ID = DM_PACKAGE.PROMOTION_UID"
                        + " ORDER BY DM_PACKAGE.SORT DESC";

                cursor = readDb.rawQuery(packageQuery, null);
                AppLogger.logDebug(logTag, "Query: " + packageQuery);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            Promotion pack = PackageDao.fromCursor(cursor);
                            // Same four checks as in getAllItems: active non-zero, not expired,
                            // valid weekday and valid hour.
                            if (pack.getActive() != 0 && !pack.isExpired() && pack.isValidWeekday() && pack.isValidHour()) {
                                lstItem.add(0, ModelConverter.toComboItem(pack));
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            // Only printed, so a partial list can be returned.
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return lstItem;
    }

    /**
     * A null list returns true and leaves the table untouched. An empty list deletes every row,
     * commits, and returns true.
     */
    public boolean saveAll(ArrayList lstItem) {
        if (lstItem == null) {
            return true;
        }

        try {
            // The transaction begins before deleteAll so that the delete and the inserts commit or
            // roll back together.
            writeDb.beginTransaction();
            deleteAll();
            try {
                // Each element is cast to MenuItem2. An element of another type throws
                // ClassCastException, which the inner catch handles, so nothing is committed and
                // the method returns false.
                for (MenuItem2 item : (ArrayList<MenuItem2>) lstItem) {
                    ContentValues values = toContentValues(item);
                    // insert signals a failed row by returning -1 rather than throwing. The value
                    // is not read, so only thrown exceptions prevent the commit.
                    writeDb.insert("DM_ITEM", null, values);
                }
                // Marks the transaction for commit. The actual commit happens in endTransaction in
                // the finally block, after the return value has been chosen.
                writeDb.setTransactionSuccessful();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every path, including the return true above. It commits if
                // setTransactionSuccessful was reached, and otherwise rolls back, which restores
                // the deleted rows.
                writeDb.endTransaction();
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
