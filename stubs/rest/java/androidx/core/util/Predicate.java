/*
 * Stand-in for androidx.core.util.Predicate as androidx.core 1.9.0 and later have it, with default
 * and/or/negate; the build's androidx.core 1.5.0 has only test(). The newer releases need framework
 * resources of API 31 (android:attr/lStar) that the build's API 29 framework-res lacks, so the
 * interface is written here with the members the project uses; it replaces the 1.5.0 class.
 */
package androidx.core.util;

public interface Predicate<T> {
    boolean test(T t);

    default Predicate<T> and(Predicate<? super T> other) {
        return t -> test(t) && other.test(t);
    }

    default Predicate<T> negate() {
        return t -> !test(t);
    }

    default Predicate<T> or(Predicate<? super T> other) {
        return t -> test(t) || other.test(t);
    }
}
