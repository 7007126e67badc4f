/*
 * Holds one DELETE without a WHERE clause, so every row goes; the class cannot be instantiated.
 */
package schema;

/**
 * Statement that KdsDatabaseHelper.clearAllData runs to empty DM_RETURN_SALE.
 */
public final class ClearSqlFour {
    public static final String CLEAR_TABLE_KDS = "DELETE FROM DM_RETURN_SALE";

    private ClearSqlFour() {
    }
}
