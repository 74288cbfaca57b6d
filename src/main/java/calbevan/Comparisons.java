package calbevan;

import java.util.Comparator;

/**
 * Comparison helpers for Comparable values.
 */
public final class Comparisons {
    private Comparisons() {
    }

    // null sorts before any value; two nulls are equal.
    public static <T extends Comparable<? super T>> int compare(T t, T t2) {
        if (t == t2) {
            return 0;
        }
        if (t == null) {
            return -1;
        }
        if (t2 == null) {
            return 1;
        }
        return t.compareTo(t2);
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return Comparator.naturalOrder();
    }
}
