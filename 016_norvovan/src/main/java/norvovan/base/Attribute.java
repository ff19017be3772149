/*
 * A named attribute with a sorted set of distinct string values. The merge method unions the
 * values of attributes that share a name. The join method also unions them, but it refuses a value
 * set that neither contains nor is contained in what it has gathered so far. Both skip null
 * arguments, and they throw if the names differ or if every argument is null.
 */
package norvovan.base;

import java.util.Set;
import java.util.TreeSet;

public class Attribute {
	private String name;
	/**
	 * A TreeSet keeps the values sorted and drops duplicates, so adding "b", "a", "b" stores [a,
	 * b]. A null value makes add throw NullPointerException.
	 */
	private Set<String> values = null;
	
	public Attribute(String name, String value, String... values) {
		this.name = name;
		this.values = new TreeSet<String>();
		this.values.add(value);
		for (String v : values) this.values.add(v);
	}
	
	/**
	 * Takes the given set as its own without copying it. It is only called by merge and join, each
	 * with a set it has just built.
	 */
	private Attribute(String name, Set<String> values) {
		this.name = name;
		this.values = values;
	}
	
	/**
	 * Copies the values into a new set, so changing the copy's values never affects the original.
	 */
	public Attribute(Attribute other) {
		name = other.name;
		values = new TreeSet<String>();
		for (String v : other.values) values.add(v);
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live set, so changes made through it alter this attribute.
	 */
	public Set<String> getValues() {
		return values;
	}
	
	public static Attribute merge(Attribute... attributes) throws Exception {
		String name = null;
		Set<String> values = new TreeSet<String>();
		for (Attribute attribute : attributes) {
			if (attribute == null) continue;
			if (name == null) name = attribute.name;
			// The name comes from the first non-null attribute, and every later one must match it
			// exactly.
			if (!name.equals(attribute.name)) throw new Exception("cannot merge attributes with different names (" + name + " and " + attribute.name + ")");
			values.addAll(attribute.values);
		}
		if (name == null) throw new Exception("merge requires at least one non-null attribute");
		return new Attribute(name, values);
	}
	
	public static Attribute join(Attribute... attributes) throws Exception {
		String name = null;
		Set<String> values = new TreeSet<String>();
		for (Attribute attribute : attributes) {
			if (attribute == null) continue;
			if (name == null) name = attribute.name;
			if (!name.equals(attribute.name)) throw new Exception("cannot join attributes with different names " + name + " and " + attribute.name);
			// Each set is checked against everything gathered so far. For example, {a} then {a,b}
			// joins to {a,b}, but adding {c} next throws, because neither {a,b} nor {c} contains
			// the other. The first non-null attribute always passes, since it contains the empty
			// set.
			if (!values.containsAll(attribute.values) && !attribute.values.containsAll(values) && !values.equals(attribute.values)) {
				throw new Exception("cannot join conflicting values " + values + " and " + attribute.values);
			}
			values.addAll(attribute.values);
		}
		if (name == null) throw new Exception("join requires at least one non-null attribute");
		return new Attribute(name, values);
	}
	
	public boolean sameValuesAs(Attribute other) {
		return values.equals(other.values);
	}
	
	public boolean hasAllValuesOf(Attribute other) {
		return values.containsAll(other.values);
	}
	
	public String toString() {
		// A single value prints bare, as in level=INFO, while several print as the set, as in
		// tags=[a, b].
		return name + "=" + ((values.size() == 1) ? values.iterator().next() : values);
	}
}
