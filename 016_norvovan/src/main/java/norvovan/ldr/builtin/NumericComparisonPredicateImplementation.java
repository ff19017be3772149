/*
 * Base for two-argument numeric comparison predicates: eval requires each argument set to hold
 * exactly one string, parses the first and then the second as doubles, and returns the subclass's
 * boolean comparison of the two. Checking follows the same order and messages as the numeric
 * binary functions, with each failure raised as an EvaluationException naming the argument
 * position, predicate name and offending set. Subclasses give only the name and the comparison.
 */
package norvovan.ldr.builtin;

import java.util.List;
import java.util.Set;

import norvovan.ldr.EvaluationException;
import norvovan.ldr.PredicateImplementation;

public abstract class NumericComparisonPredicateImplementation implements PredicateImplementation {

    /**
     * Package-visible, unlike the private name field of the function bases; set once by the
     * constructor.
     */
    String name;

    protected NumericComparisonPredicateImplementation(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getArity() {
        return 2;
    }

    private String notSingletonFormat = "%s argument of %s %s is not a singleton";
    private String notNumberFormat = "%s argument of %s %s is not a number";

    @Override
    public boolean eval(List<Set<String>> arguments) throws EvaluationException {
        Set<String> lhs = arguments.get(0);
        Set<String> rhs = arguments.get(1);

        double lhsValue;
        if (lhs.size() != 1)
            throw new EvaluationException(String.format(notSingletonFormat, "first", getName(), lhs));
        try {
            // parseDouble ignores surrounding whitespace and accepts forms such as "1e3" or "NaN";
            // a NaN operand makes <, <=, > and >= all false.
            lhsValue = Double.parseDouble(lhs.iterator().next());
        }
        catch (NumberFormatException nfe) {
            throw new EvaluationException(String.format(notNumberFormat, "first", getName(), lhs));
        }

        double rhsValue;
        if (rhs.size() != 1)
            throw new EvaluationException(String.format(notSingletonFormat, "second", getName(), rhs));
        try {
            rhsValue = Double.parseDouble(rhs.iterator().next());
        }
        catch (NumberFormatException nfe) {
            throw new EvaluationException(String.format(notNumberFormat, "second", getName(), rhs));
        }

        return eval(lhsValue, rhsValue);
    }

    protected abstract boolean eval(Double lhs, Double rhs);
}
