package util.sort;

import java.util.Comparator;

/**
 * Sorting utilities.
 */
public final class SortUtils extends SortHelper
{
    /**
     * Compare two comparable objects.
     *
     * @param a the first object to compare
     * @param b the second object to compare
     * @return the compare result
     */
    public static int compare(Comparable a, Comparable b) {
        // Null handling and ordering follow NullSafeComparators, not the arguments' own compareTo
        // alone.
        return NullSafeComparators.compare(a, b);
    }

    /**
     * Generic object comparator.
     *
     * @return generic object comparator
     */
    public static Comparator comparator() {
        // The returned comparator has the same behavior as compare.
        return NullSafeComparators.comparator();
    }

    /** no instances */
    private SortUtils() {}
}
