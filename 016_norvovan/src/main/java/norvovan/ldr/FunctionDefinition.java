/*
 * A function defined in the rules program: eval binds its argument sets to $1, $2 and so on in a
 * fresh environment and evaluates the body there.
 */
package norvovan.ldr;

import java.util.List;
import java.util.Set;

public class FunctionDefinition implements FunctionImplementation {
	
	String name;
	Integer arity;
	Values expression;
	
	public FunctionDefinition(
			String name,
			Integer arity,
			Values body) {
		this.name = name;
		this.arity = arity;
		this.expression = body;
	}
	
	public CallValues generate() throws Exception {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getArity() {
		return arity;
	}

	@Override
	public Set<String> eval(List<Set<String>> arguments) throws EvaluationException {
		Environment environment = new Environment();
		// Binds every argument it is given, so two arguments become $1 and $2, whatever arity
		// holds.
		for (int i = 0; i < arguments.size(); i++) {
			environment.setVariable(new StringBuilder().append("$").append(i + 1).toString(), arguments.get(i));
		}
		return expression.eval(environment);
	}
}
