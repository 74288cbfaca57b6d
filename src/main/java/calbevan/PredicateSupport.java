/*
 * Builds new predicates as lambdas that call the given ones on each test, so the combined result
 * follows the originals every time it is tested.
 */
package calbevan;

import androidx.core.util.Predicate;

/**
 * Combines predicates; PredicateWrapper routes its and, or, negate and test through here.
 */
public final class PredicateSupport {
    private PredicateSupport() {
    }

    public static <T> Predicate<T> and(Predicate<T> predicate, Predicate<? super T> other) {
        // Short-circuits, so other is not tested when predicate is false.
        return t -> predicate.test(t) && other.test(t);
    }

    public static <T> Predicate<T> or(Predicate<T> predicate, Predicate<? super T> other) {
        // Short-circuits, so other is not tested when predicate is true.
        return t -> predicate.test(t) || other.test(t);
    }

    public static <T> Predicate<T> negate(Predicate<T> predicate) {
        return t -> !predicate.test(t);
    }

    public static <T> boolean evaluate(Predicate<T> predicate, T t) {
        return predicate.test(t);
    }
}
