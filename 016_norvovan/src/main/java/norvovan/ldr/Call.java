/*
 * A call by name with its argument expressions, taken from a ValuesList once at construction;
 * CallPredicate and CallValues both wrap one.
 */
package norvovan.ldr;

import java.util.List;

public class Call {
	private String name;
	private List<Values> arguments;
	
	public Call(
			String name,
			ValuesList valuesList) {
		this.name = name;
		this.arguments = valuesList.getList();
	}
	
	public String getName() {
		return name;
	}

	public List<Values> getArguments() {
		return arguments;
	}
}
