/*
 * Holds one unconditional DELETE that removes every row; the class cannot be instantiated.
 */
package schema;

/**
 * Statement that KdsDatabaseHelper.clearAllData runs to empty DM_ORDER_LOG.
 */
public final class ClearSqlTwo {
    public static final String CLEAR_TABLE_KDS = "DELETE FROM DM_ORDER_LOG";

    private ClearSqlTwo() {
    }
}
