/*
 * Wraps an androidx Predicate so that test evaluates it through PredicateSupport.evaluate. The
 * and, or and negate methods build combined predicates through PredicateSupport, with this wrapper
 * as the left-hand side.
 */
package calbevan;

import androidx.core.util.Predicate;

public final class PredicateWrapper<T>
implements Predicate<T> {
    public final Predicate<T> predicate;

    public PredicateWrapper(Predicate<T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public Predicate<T> and(Predicate<? super T> other) {
        return PredicateSupport.and(this, other);
    }

    @Override
    public Predicate<T> negate() {
        return PredicateSupport.negate(this);
    }

    @Override
    public Predicate<T> or(Predicate<? super T> other) {
        return PredicateSupport.or(this, other);
    }

    @Override
    public final boolean test(T t) {
        return PredicateSupport.evaluate(predicate, t);
    }
}
