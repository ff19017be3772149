/*
 * A function call site that yields a set: arguments are evaluated left to right, and the
 * implementation bound by LDR.parse computes the result from the list of argument sets.
 */
package norvovan.ldr;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CallValues implements Values {
	private Call call;
	private FunctionImplementation functionImplementation;
	
	public CallValues(Call call) {
		this.call = call;
	}

	public Call getCall() {
		return call;
	}

	public void setImplementation(FunctionImplementation functionImplementation) {
		this.functionImplementation = functionImplementation;
	}

	@Override
	public Set<String> eval(Environment environment) throws EvaluationException {
		List<Set<String>> arguments = new LinkedList<Set<String>>();
		for (Values values : call.getArguments()) {
			arguments.add(values.eval(environment));
		}
		// Requires setImplementation to have been called beforehand.
		return functionImplementation.eval(arguments);
	}
}
