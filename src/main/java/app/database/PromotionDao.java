/*
 * Holds the promotion list in DM_PROMOTION through one shared instance with a readable and a
 * writable handle. This class only writes: replaceAll converts each promotion with
 * promotionToValues and replaces the whole table.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.model.promotion.Promotion;

public class PromotionDao {
    private static PromotionDao instance;

    private KdsDatabaseHelper dbHelper;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    private PromotionDao(Context context) {
        dbHelper = KdsDatabaseHelper.getInstance(context);
        readDb = dbHelper.openReadable();
        writeDb = dbHelper.openWritable();
    }

    @NonNull
    public static PromotionDao getInstance(Context context) {
        if (instance == null) {
            instance = new PromotionDao(context);
        }
        return instance;
    }

    /**
     * The ID column is written explicitly from getId, so each row keeps the id its Promotion
     * object carries.
     */
    @NonNull
    public static ContentValues promotionToValues(@NonNull Promotion promotion) {
        ContentValues values = new ContentValues();
        values.put("ID", promotion.getId());
        values.put("PROMOTION_ID", promotion.getPromotionId());
        values.put("PROMOTION_NAME", promotion.getPromotionName());
        values.put("DESCRIPTIION", promotion.getDescription());
        values.put("ACTIVE", promotion.getActive());
        values.put("STORE_UID", promotion.getStoreUid());
        values.put("BRAND_UID", promotion.getBrandUid());
        values.put("COMPANY_UID", promotion.getCompanyUid());
        return values;
    }

    public void deleteAll() {
        try {
            String sql = "DELETE FROM DM_PROMOTION";
            writeDb.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list leaves the table unchanged, and an empty list clears it. deleteAll runs inside
     * the transaction, so it is undone if the batch fails.
     */
    public void replaceAll(ArrayList<Promotion> promotionArrayList) {
        if (promotionArrayList == null)
            return;
        try {
            writeDb.beginTransaction();
            deleteAll();
            try {
                for (Promotion promotion : promotionArrayList) {
                    ContentValues values = promotionToValues(promotion);
                    // insertOrThrow throws on a failing row, so one bad promotion skips
                    // setTransactionSuccessful and rolls back the whole batch, which keeps the
                    // previous promotions.
                    writeDb.insertOrThrow("DM_PROMOTION", null, values);
                }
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
}
