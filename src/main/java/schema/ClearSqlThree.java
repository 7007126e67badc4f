/*
 * Holds one DELETE with no WHERE clause, removing every row; the class cannot be instantiated.
 */
package schema;

/**
 * Statement that KdsDatabaseHelper.clearAllData runs to empty DM_REQ_CANCEL_SALE_DETAIL.
 */
public final class ClearSqlThree {
    public static final String CLEAR_TABLE_KDS = "DELETE FROM DM_REQ_CANCEL_SALE_DETAIL";

    private ClearSqlThree() {
    }
}
