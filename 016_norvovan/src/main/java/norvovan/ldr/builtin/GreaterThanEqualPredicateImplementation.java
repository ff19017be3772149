/*
 * Comparison predicate "greater-than-equal": true when the first parsed number is at least the
 * second, so 3 and 3 gives true.
 */
package norvovan.ldr.builtin;

public class GreaterThanEqualPredicateImplementation extends NumericComparisonPredicateImplementation {
    public GreaterThanEqualPredicateImplementation() {
        super("greater-than-equal");
    }

    @Override
    protected boolean eval(Double lhs, Double rhs) {
        if (lhs >= rhs)
            return true;
        else
            return false;
    }
}
