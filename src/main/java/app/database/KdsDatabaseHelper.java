/*
 * Keeps the app's local SQLite database in one process-wide helper. It creates fifteen tables on
 * first open, adds columns to DM_SALE_DETAIL_LOG step by step when the schema version rises, and
 * can wipe the stored data on demand. getInstance must run before openReadable or openWritable,
 * because both read the static instance rather than the object they are called on. The two open
 * methods keep one readable and one writable handle in static fields and reopen only when that
 * handle is null or closed, so every DAO using them shares the same connections.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrevik.fabikds.app.App;

import schema.ClearSqlFour;
import schema.ClearSqlOne;
import schema.ClearSqlThree;
import schema.ClearSqlTwo;

public class KdsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set once by getInstance and then reused; the Context passed on that first call is the one
     * kept for the rest of the process.
     */
    private static KdsDatabaseHelper instance;
    /**
     * Static cached handles shared by every caller of the open methods, so they outlive any single
     * helper object.
     */
    private static SQLiteDatabase readableDb;
    private static SQLiteDatabase writableDb;

    public KdsDatabaseHelper(Context context) {
        // Version 5 must stay in step with onUpgrade: raising it without a matching step leaves
        // existing databases on the old columns while new installs get whatever createTables
        // builds.
        super(context, "Fabiv3.kds", null, 5);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this against a database that already has the
     * tables changes nothing; onCreate and clearAllData both rely on that.
     */
    private void createTables(SQLiteDatabase db) {
        // Already holds ITEM_TYPE_ID, ITEM_TYPE_NAME, FOODBOOK_ID and TIME_COOKING, the columns
        // onUpgrade adds, so fresh installs need no migration; ID_DETAIL_ORDER is UNIQUE, so a
        // second row with the same detail id is rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_SALE_DETAIL_LOG (TRAN_ID_DETAIL TEXT  ,ID_DETAIL_ORDER TEXT  UNIQUE,VAULE_DETAIL TEXT ,IDORDER TEXT ,TRAN_ID TEXT,ITEM_ID TEXT,NAME TEXT,QUANTITY DOUBLE,STATUS TEXT,DATA TEXT,TRANNO TEXT,FOODBOOK_ID TEXT,TRAN_NUMBER TEXT,TABLE_NAME TEXT,TABLEID TEXT,EMP_NAME TEXT,SOURCEID TEXT,ITEM_TYPE_ID TEXT,ITEM_TYPE_NAME TEXT,DEVI_CODE TEXT,TIMECALLORDER LONG,TIME_COOKING LONG,CREATED_AT LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_PRINTER (DEVICE_ID TEXT PRIMARY KEY  ,NAME_PRINTER TEXT, TYPE_PRINTER TEXT, TYPE_PRINT TEXT, IP TEXT, PORT INT, PRODUCTID INT, USEPRINTORDER BOOLEAN, VENDORID INT, EXTRA_DATA TEXT, INDEXUSBPRINT INT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_ORDER_LOG (IDORDER TEXT PRIMARY KEY,TRAN_ID TEXT,DATA TEXT,TABLEID TEXT,SOURCEID TEXT,FOOODBOOK_ORDER_ID TEXT,STATUS TEXT,CREATED_AT LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_SOURCE (SOURCE_ID TEXT PRIMARY KEY  ,ID TEXT, SOURCE_NAME TEXT, ACTIVE INTEGER, IS_FB INTEGER, BRAND_UID TEXT, COMPANY_UID TEXT, DESCRIPTION TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_REVISION (ID TEXT PRIMARY KEY  ,NAME_TABLE TEXT UNIQUE, BRAND_UID TEXT, STORE_UID INTEGER, LOCAL_REVISON LONG, SERVER_REVISION LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_DATA_LOG (ID INTEGER PRIMARY KEY,NAME_TABLE NAME_TABLE,DATA TEXT,STATUS INTEGER,ID_VALUE TEXT,BRAND_UID TEXT,STORE_UID TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_TABLE (TABLE_ID TEXT PRIMARY KEY  ,ID TEXT, TABLE_NAME TEXT, DESCRIPTIION TEXT, ACTIVE INTEGER, AREA_ID TEXT, BRAND_UID TEXT, STORE_UID TEXT, AREA_UID TEXT, SOURCE_ID TEXT, SORT INTEGER, COMPANY_UID TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_AREA (AREA_ID TEXT PRIMARY KEY  ,ID TEXT, AREA_NAME TEXT, DESCRIPTIION TEXT, ACTIVE INTEGER, BRAND_UID TEXT, STORE_UID TEXT, SORT INTEGER, COMPANY_UID TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_REQ_CANCEL_SALE_DETAIL (TRAN_ID_DETAIL TEXT  ,ID_DETAIL_ORDER TEXT  UNIQUE,VAULE_DETAIL TEXT ,IDORDER TEXT ,TRAN_ID TEXT,ITEM_ID TEXT,NAME TEXT,QUANTITY TEXT,STATUS TEXT,DATA TEXT,TRANNO TEXT,TABLE_NAME TEXT,TABLEID TEXT,EMP_NAME TEXT,SOURCEID TEXT,DEVI_CODE TEXT,TIMECALLORDER LONG,CREATED_AT LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_RETURN_SALE (TRAN_ID_DETAIL TEXT  ,ID_DETAIL_ORDER TEXT  UNIQUE,VAULE_DETAIL TEXT ,IDORDER TEXT ,TRAN_ID TEXT,ITEM_ID TEXT,NAME TEXT,QUANTITY TEXT,STATUS TEXT,DATA TEXT,TRANNO TEXT,TABLE_NAME TEXT,TABLEID TEXT,EMP_NAME TEXT,SOURCEID TEXT,DEVI_CODE TEXT,TIMECALLORDER LONG,CREATED_AT LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_ITEM (ITEM_ID TEXT PRIMARY KEY, ID TEXT, ACTIVE INTEGER, OTS_PRICE DOUBLE, OTS_TAX DOUBLE, TA_PRICE DOUBLE, TA_TAX DOUBLE, TIME_SALE_HOUR_DAY INTEGER, TIME_SALE_DATE_WEEK INTEGER, IMAGE_PATH TEXT, ITEM_COLOR TEXT, ITEM_ID_MAPPING TEXT, EFFECTIVE_DATE TEXT, EXPIRE_DATE TEXT, ITEM_TYPE_ID TEXT, ITEM_NAME TEXT,IMAGE_PATH_THUMB TEXT,DESCRIPTION TEXT,CITY_NAME TEXT,VAT_TAX_RATE DOUBLE,IS_STOCK INTEGER,STOCK_QUANTITY INTEGER,SORT INTEGER,IS_EAT_WIDTH INTEGER,APPLY_WITH_STORE INTEGER,UNIT_NAME TEXT, UNIT_UID TEXT, CUSTOMIZATION_UID TEXT, BRAND_UID TEXT, COMPANY_UID TEXT, CITY_UID TEXT, EXTRA_DATA TEXT, REQUEST_KDS_BEFORE_DEL INTEGER,CUSTOMIZATION TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_ITEM_TYPE (ITEM_TYPE_ID TEXT PRIMARY KEY  ,ID TEXT, ITEM_TYPE_NAME TEXT, SORT INTEGER, ITEM_TYPE_PARENT_ID TEXT, ITEM_TYPE_COLOR TEXT, PRINT_NAME_MENU TEXT, IMAGE_PATH TEXT, ACTIVE INTEGER, BRAND_UID TEXT, COMPANY_UID TEXT, DESCRIPTION TEXT, CITY_UID TEXT, LIST_ITEMID TEXT, LIST_POSITION_PRINTER_ID TEXT, IS_MATERIAL INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_PACKAGE (PACKAGE_ID TEXT PRIMARY KEY  ,ID TEXT, PAKAGE_NAME TEXT, TA_VALUE DOUBLE, OTS_VALUE DOUBLE, FROM_DATE TEXT, TO_DATE TEXT, TIME_SALE_HOUR_DAY INTEGER, TIME_SALE_DATE_WEEK INTEGER, DESCRIPTIION TEXT, PACKAGE_DETAIL TEXT, ACTIVE INTEGER, SORT INTEGER, IMAGE_PATH TEXT, IMAGE_PATH_THUMB TEXT,BRAND_UID TEXT, ITEM_COLOR TEXT, STORE_UID TEXT, COMPANY_UID TEXT, PROMOTION_UID TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_CUSTOMIZATION (ID TEXT PRIMARY KEY  ,NAME TEXT, DATA TEXT, DESCRIPTIION TEXT, ACTIVE INTEGER, BRAND_UID TEXT, LIST_ITEMID TEXT, COMPANY_UID TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DM_PROMOTION (PROMOTION_ID TEXT PRIMARY KEY  ,ID TEXT, PROMOTION_NAME TEXT, DESCRIPTIION TEXT, ACTIVE INTEGER, STORE_UID TEXT, BRAND_UID TEXT, COMPANY_UID TEXT)");

    }

    /**
     * Exceptions are only printed and no transaction wraps the deletes, so if one statement
     * throws, tables emptied before it stay empty and the later ones keep their rows.
     */
    public static void clearAllData() {
        // Going through getInstance makes sure the static instance exists before openWritable
        // reads it.
        KdsDatabaseHelper helper = KdsDatabaseHelper.getInstance(App.getAppContext());
        try {
            //Xóa dữ liệu các bảng rồi tạo lại bảng
            SQLiteDatabase db = helper.openWritable();
            db.execSQL("DELETE FROM DM_TABLE");
            db.execSQL("DELETE FROM DM_AREA");
            db.execSQL("DELETE FROM DM_DATA_LOG");
            db.execSQL(ClearSqlOne.CLEAR_TABLE_KDS);
            db.execSQL(ClearSqlTwo.CLEAR_TABLE_KDS);
            db.execSQL("DELETE FROM DM_SOURCE");
            db.execSQL("DELETE FROM DM_REVISION");
            db.execSQL("DELETE FROM DM_PRINTER");
            db.execSQL(ClearSqlThree.CLEAR_TABLE_KDS);
            db.execSQL(ClearSqlFour.CLEAR_TABLE_KDS);
            db.execSQL("DELETE FROM DM_ITEM");
            db.execSQL("DELETE FROM DM_ITEM_TYPE");
            db.execSQL("DELETE FROM DM_PACKAGE");
            db.execSQL("DELETE FROM DM_CUSTOMIZATION");
            db.execSQL("DELETE FROM DM_PROMOTION");
            // Returns the same cached handle unless it was closed in the meantime.
            db = helper.openWritable();
            helper.createTables(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static KdsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KdsDatabaseHelper(context);
        }
        return instance;
    }

    public SQLiteDatabase openReadable() {
        // Reopens only when never opened or closed elsewhere; it calls the static instance, so
        // using this before getInstance has run throws NullPointerException.
        if (readableDb == null || !readableDb.isOpen()) {
            readableDb = instance.getReadableDatabase();
        }
        return readableDb;
    }

    public SQLiteDatabase openWritable() {
        if (writableDb == null || !writableDb.isOpen()) {
            writableDb = instance.getWritableDatabase();
        }
        return writableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Steps run in order and each one bumps oldVersion, so a device several versions
            // behind applies every later step: from 2, this block adds two columns and moves to 3,
            // the next adds FOODBOOK_ID and moves to 4, and the last adds TIME_COOKING; from 4
            // only the last step runs.
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE DM_SALE_DETAIL_LOG ADD ITEM_TYPE_ID TEXT ");
                db.execSQL("ALTER TABLE DM_SALE_DETAIL_LOG ADD ITEM_TYPE_NAME TEXT ");
                oldVersion++;
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE DM_SALE_DETAIL_LOG ADD FOODBOOK_ID TEXT ");
                oldVersion++;
            }
            // No increment here because nothing follows; a further version step would need one
            // added.
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE DM_SALE_DETAIL_LOG ADD TIME_COOKING LONG ");
            }
    }

}
