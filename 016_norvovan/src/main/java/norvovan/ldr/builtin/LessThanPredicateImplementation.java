/*
 * Comparison predicate "less-than": true only when the first number is strictly below the second,
 * so 2 and 2 gives false.
 */
package norvovan.ldr.builtin;

public class LessThanPredicateImplementation extends NumericComparisonPredicateImplementation {

    public LessThanPredicateImplementation() {
        super("less-than");
    }

    @Override
    protected boolean eval(Double lhs, Double rhs) {
        if (lhs < rhs)
            return true;
        else
            return false;
    }
}
