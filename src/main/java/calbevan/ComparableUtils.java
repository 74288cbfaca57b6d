/*
 * Forwards comparisons of Comparable values, and the natural-order comparator, to Comparisons
 * without adding any logic of its own.
 */
package calbevan;

import java.util.Comparator;

public final class ComparableUtils extends ComparisonsBase {

    public static <T extends Comparable<? super T>> int compare(T t, T t2) {
        return Comparisons.compare(t, t2);
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return Comparisons.naturalOrder();
    }
}
