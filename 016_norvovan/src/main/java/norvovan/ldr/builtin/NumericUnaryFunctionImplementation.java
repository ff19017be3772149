/*
 * Base for one-argument numeric builtins: eval requires the single argument set to hold exactly
 * one string, parses it as a double, applies the subclass's eval(Double), and returns the string
 * form of the result in a new one-element sorted set. Error messages name only the function and
 * the offending set, since there is just one argument position.
 */
package norvovan.ldr.builtin;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import norvovan.ldr.EvaluationException;
import norvovan.ldr.FunctionImplementation;

public abstract class NumericUnaryFunctionImplementation implements FunctionImplementation {

    private String name;

    protected NumericUnaryFunctionImplementation(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getArity() {
        return 1;
    }

    private String notSingletonFormat = "argument of %s %s is not a singleton";
    private String notNumberFormat = "argument of %s %s is not a number";

    @Override
    public Set<String> eval(List<Set<String>> arguments) throws EvaluationException {
        Set<String> values = arguments.get(0);

        double value;
        if (values.size() != 1)
            throw new EvaluationException(String.format(notSingletonFormat, getName(), values));
        try {
            value = Double.parseDouble(values.iterator().next());
        }
        catch (NumberFormatException nfe) {
            throw new EvaluationException(String.format(notNumberFormat, getName(), values));
        }

        // The variable is pointed at a fresh set, so the caller's argument set is never modified;
        // e.g. {"-4"} under absolute yields {"4.0"}.
        values = new TreeSet<String>();
        values.add(eval(value).toString());
        return values;
    }

    protected abstract Double eval(Double value);
}
