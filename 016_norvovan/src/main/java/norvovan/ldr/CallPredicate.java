/*
 * A predicate call site: evaluates its argument expressions against an environment and hands the
 * resulting sets to the implementation bound by setImplementation, which LDR.parse does for every
 * registered call predicate.
 */
package norvovan.ldr;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CallPredicate implements Predicate {
	private Call call;
	private PredicateImplementation predicateImplementation;
	
	public CallPredicate(Call call) {
		this.call = call;
	}

	public Call getCall() {
		return call;
	}

	public void setImplementation(PredicateImplementation predicateImplementation) {
		this.predicateImplementation = predicateImplementation;
	}

	@Override
	public boolean eval(Environment environment) throws EvaluationException {
		// Arguments are evaluated left to right; an EvaluationException from any argument stops
		// before the implementation runs.
		List<Set<String>> arguments = new LinkedList<Set<String>>();
		for (Values values : call.getArguments()) {
			arguments.add(values.eval(environment));
		}
		// Requires setImplementation to have been called beforehand.
		return predicateImplementation.eval(arguments);
	}
}
