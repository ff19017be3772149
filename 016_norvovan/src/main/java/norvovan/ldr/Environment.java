/*
 * Binds variable names to sets of string values.
 */
package norvovan.ldr;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Environment {
	private Map<String, Set<String>> variables = new HashMap<String, Set<String>>();
	
	public Environment() {
	}

	/**
	 * Copies the name bindings, but both environments share the same value sets.
	 */
	public Environment(Environment environment) {
		variables.putAll(environment.variables);
	}
	
	public void setVariable(String name, Set<String> values) {
		variables.put(name, values);
	}
	
	public Set<String> getVariable(String name) {
		return variables.get(name);
	}
}
