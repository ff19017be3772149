/*
 * Comparison predicate "greater-than": true only when the first number strictly exceeds the
 * second, so 3 and 3 gives false.
 */
package norvovan.ldr.builtin;

public class GreaterThanPredicateImplementation extends NumericComparisonPredicateImplementation {

    public GreaterThanPredicateImplementation() {
        super("greater-than");
    }

    @Override
    protected boolean eval(Double lhs, Double rhs) {
        if (lhs > rhs)
            return true;
        else
            return false;
    }
}
