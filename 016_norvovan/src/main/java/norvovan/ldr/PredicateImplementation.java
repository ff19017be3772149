package norvovan.ldr;

import java.util.List;
import java.util.Set;

/**
 * A named predicate of fixed arity that can be called on set arguments.
 */
public interface PredicateImplementation extends CallImplementation {

    /**
     * Evaluate the predicate on the set value arguments
     * @param arguments Set valued arguments
     * @return True if the predicate evaluates to true on the arguments
     */
    boolean eval(List<Set<String>> arguments) throws EvaluationException;
}
