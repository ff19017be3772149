/*
 * Two-argument builtin "concat" joins every string of the first argument set with every string of
 * the second and returns all the joined strings.
 */
package norvovan.ldr.builtin;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import norvovan.ldr.EvaluationException;
import norvovan.ldr.FunctionImplementation;

public class ConcatFunctionImplementation implements FunctionImplementation {

    @Override
    public String getName() {
        return "concat";
    }

    @Override
    public int getArity() {
        return 2;
    }

    @Override
    public Set<String> eval(List<Set<String>> arguments) throws EvaluationException {
        // The TreeSet sorts results and drops duplicates, e.g. {a,b} and {x} give [ax, bx]; an
        // empty argument set yields an empty result.
        Set<String> values = new TreeSet<>();
        for (String lhs : arguments.get(0)) {
            for (String rhs : arguments.get(1)) {
                values.add(lhs.concat(rhs));
            }
        }
        return values;
    }
}
