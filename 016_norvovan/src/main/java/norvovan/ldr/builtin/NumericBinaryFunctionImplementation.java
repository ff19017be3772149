/*
 * Base for two-argument numeric builtins: eval checks that each argument set holds exactly one
 * string, parses it as a double, passes both numbers to the subclass's eval(Double, Double), and
 * wraps the string form of the result in a new one-element sorted set. The first argument is fully
 * checked before the second is examined, so when both are bad the error names the first.
 * Subclasses supply only the name and the arithmetic, and every failure surfaces as an
 * EvaluationException naming the argument position, function name and offending set.
 */
package norvovan.ldr.builtin;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import norvovan.ldr.EvaluationException;
import norvovan.ldr.FunctionImplementation;

public abstract class NumericBinaryFunctionImplementation implements FunctionImplementation {

    private String name;

    protected NumericBinaryFunctionImplementation(String name) {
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
    public Set<String> eval(List<Set<String>> arguments) throws EvaluationException {
        Set<String> lhs = arguments.get(0);
        Set<String> rhs = arguments.get(1);

        double lhsValue;
        // An empty or multi-valued set is rejected before any parsing is attempted.
        if (lhs.size() != 1)
            throw new EvaluationException(String.format(notSingletonFormat, "first", getName(), lhs));
        try {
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

        Set<String> values = new TreeSet<String>();
        // Double.toString gives whole results a trailing ".0", e.g. subtracting 2 from 5 yields
        // the single string "3.0".
        values.add(eval(lhsValue, rhsValue).toString());
        return values;
    }

    protected abstract Double eval(Double lhs, Double rhs);
}
