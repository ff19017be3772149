package norvovan.ldr;

import java.util.Set;

/**
 * Represent a set valued expression.
 */
public interface Values {
    /**
     * Evaluate the expression arriving at a concrete set value.
     * @return String set of evaluation results.
     * @throws EvaluationException Thrown if the expression cannot be evaluated
     */
    public Set<String> eval(Environment environment) throws EvaluationException;
}
