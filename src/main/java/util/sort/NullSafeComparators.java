package util.sort;

import java.util.Comparator;

/**
 * Natural-order comparison that accepts nulls; null sorts before any value.
 */
final class NullSafeComparators {
    private static final Comparator COMPARATOR = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            return NullSafeComparators.compare((Comparable) a, (Comparable) b);
        }
    };

    static int compare(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    static Comparator comparator() {
        return COMPARATOR;
    }

    private NullSafeComparators() {
    }
}
