/*
 * Holds one DELETE with no WHERE clause, so all rows go; the class cannot be instantiated.
 */
package schema;

/**
 * Statement that KdsDatabaseHelper.clearAllData runs to empty DM_SALE_DETAIL_LOG.
 */
public final class ClearSqlOne {
    public static final String CLEAR_TABLE_KDS = "DELETE FROM DM_SALE_DETAIL_LOG";

    private ClearSqlOne() {
    }
}
