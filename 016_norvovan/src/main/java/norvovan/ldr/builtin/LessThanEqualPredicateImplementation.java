/*
 * Comparison predicate "less-than-equal": true when the first parsed number is at most the second,
 * so 2 and 2 gives true.
 */
package norvovan.ldr.builtin;

public class LessThanEqualPredicateImplementation extends NumericComparisonPredicateImplementation {

    public LessThanEqualPredicateImplementation() {
        super("less-than-equal");
    }

    @Override
    protected boolean eval(Double lhs, Double rhs) {
        if (lhs <= rhs)
            return true;
        else
            return false;
    }
}
