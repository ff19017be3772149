/*
 * A callable that maps a list of evaluated argument sets to a result set.
 */
package norvovan.ldr;

import java.util.List;
import java.util.Set;

public interface FunctionImplementation extends CallImplementation {
	public Set<String> eval(List<Set<String>> arguments) throws EvaluationException;
}
