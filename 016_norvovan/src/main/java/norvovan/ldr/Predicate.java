package norvovan.ldr;

/**
 * A boolean expression over named, set-valued variables.
 */
public interface Predicate {
    /**
     * Evaluate the predicate generating its truth value.
     * @param environment Variable mapping environment to use for the evaluation
     * @return True if the predicate is true in the given environment
     * @throws EvaluationException If the predicate cannot be evaluated
     */
    boolean eval(Environment environment) throws EvaluationException;
}
