/*
 * Contract for a plugin that supplies record types, a parser, and predicate and function
 * implementations, with the maps keyed by name.
 */
package norvovan;

import java.util.List;
import java.util.Map;

import norvovan.base.Parser;
import norvovan.base.Record;
import norvovan.ldr.FunctionImplementation;
import norvovan.ldr.PredicateImplementation;

public interface Plugin {
	public List<Record> getRecordTypes();
	public Parser getParser();
	public Map<String, PredicateImplementation> getPredicates();
	public Map<String, FunctionImplementation> getFunctions();
}
