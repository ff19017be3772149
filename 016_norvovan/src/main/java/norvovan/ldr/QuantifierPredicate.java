/*
 * Evaluates a universal or existential quantifier. The range expression is evaluated once, and the
 * body is tested with the variable bound to each value in turn as a one-element set.
 */
package norvovan.ldr;

import java.util.Set;
import java.util.TreeSet;

public class QuantifierPredicate implements Predicate {
    enum Quantifier {ALL, EXISTS};

    private Quantifier quantifier;
    private String variable;
    private Values values;
    private Predicate predicate;

    public QuantifierPredicate(Quantifier quantifier, String variable, Values values, Predicate predicate) {
        this.quantifier = quantifier;
        this.variable = variable;
        this.values = values;
        this.predicate = predicate;
    }

    @Override
    public boolean eval(Environment environment) throws EvaluationException {
        for (String value : this.values.eval(environment)) {
            // Each value is bound in a new environment built from the outer one, not in the outer
            // environment itself.
            Environment newEnvironment = new Environment(environment);
            Set<String> singleValue = new TreeSet<String>();
            singleValue.add(value);
            newEnvironment.setVariable(this.variable, singleValue);
            boolean testResult = this.predicate.eval(newEnvironment);
            // Evaluation stops early: EXISTS at the first true result, ALL at the first false one.
            switch(this.quantifier) {
                case EXISTS:
                    if (testResult) return true;
                    break;
                case ALL:
                    if (!testResult) return false;
                    break;
            }
        }
        // Reached when no value decided the result, including an empty range: EXISTS is then false
        // and ALL is true.
        switch(this.quantifier) {
            case EXISTS: return false;
            case ALL: return true;
            default:
                throw new EvaluationException("unknown quantifier " + this.quantifier);

        }
    }
}
