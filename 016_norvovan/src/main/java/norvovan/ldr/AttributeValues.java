/*
 * Reads the set bound to a variable named variable.attribute, or variable.namespaceattribute, from
 * an environment, and gives an empty set when it is unbound.
 */
package norvovan.ldr;

import java.util.Set;
import java.util.TreeSet;

public class AttributeValues implements Values {
	String variable;
	
	public AttributeValues(
			String variable,
			String attribute) {
		this.variable = new StringBuilder().append(variable).append(".").append(attribute).toString();
	}

	public AttributeValues(
			String variable,
			String namespace,
			String attribute) {
		// Namespace and attribute are joined with no separator, e.g. "x", "ns", "a" give "x.nsa".
		this.variable = new StringBuilder().append(variable).append(".").append(namespace).append(attribute).toString();
	}

	@Override
	public Set<String> eval(Environment environment) throws EvaluationException {
		Set<String> values = environment.getVariable(variable);
		// An unbound name yields a new empty set; a bound set is returned as the same object the
		// environment holds.
		if (values == null) {
			return new TreeSet<String>();
		} else {
			return values;
		}
	}
}
