/*
 * Holds a parsed rules program: logger declarations, call sites, and function, predicate and
 * relation definitions. parse runs the lexer and parser, binds each call site to an implementation
 * by name, and checks that relations refer only to ones defined earlier. compute then builds the
 * relations in declaration order, and each one can use those computed before it.
 */
package norvovan.ldr;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import norvovan.base.Pair;
import norvovan.base.Relation;
import norvovan.ldr.builtin.AbsoluteFunctionImplementation;
import norvovan.ldr.builtin.ConcatFunctionImplementation;
import norvovan.ldr.builtin.GreaterThanEqualPredicateImplementation;
import norvovan.ldr.builtin.GreaterThanPredicateImplementation;
import norvovan.ldr.builtin.LessThanEqualPredicateImplementation;
import norvovan.ldr.builtin.LessThanPredicateImplementation;
import norvovan.ldr.builtin.SubtractFunctionImplementation;

public class LDR {
	
	/**
	 * Filled once when the class loads, keyed by each built-in's getName.
	 */
	static private Map<String, PredicateImplementation> builtinPredicateImplementations = null;
	static private Map<String, FunctionImplementation> builtinFunctionImplementations = null;

	static {
		builtinPredicateImplementations = new TreeMap<String, PredicateImplementation>();
		
		PredicateImplementation predicateImplementation;
		FunctionImplementation functionImplementation;

		predicateImplementation = new GreaterThanEqualPredicateImplementation();
		builtinPredicateImplementations.put(predicateImplementation.getName(), predicateImplementation);

		predicateImplementation = new GreaterThanPredicateImplementation();
		builtinPredicateImplementations.put(predicateImplementation.getName(), predicateImplementation);

		predicateImplementation = new LessThanEqualPredicateImplementation();
		builtinPredicateImplementations.put(predicateImplementation.getName(), predicateImplementation);

		predicateImplementation = new LessThanPredicateImplementation();
		builtinPredicateImplementations.put(predicateImplementation.getName(), predicateImplementation);

		builtinFunctionImplementations = new TreeMap<String, FunctionImplementation>();

		functionImplementation = new ConcatFunctionImplementation();
		builtinFunctionImplementations.put(functionImplementation.getName(), functionImplementation);

		functionImplementation = new SubtractFunctionImplementation();
		builtinFunctionImplementations.put(functionImplementation.getName(), functionImplementation);

		functionImplementation = new AbsoluteFunctionImplementation();
		builtinFunctionImplementations.put(functionImplementation.getName(), functionImplementation);
	}

	/**
	 * Filled through the register and add methods while parsing.
	 */
	private Set<String> loggerDeclarations = new TreeSet<String>();
	private List<CallPredicate> callPredicates = new LinkedList<CallPredicate>();
	private List<CallValues> callValues = new LinkedList<CallValues>();
	private List<FunctionDefinition> functionDefinitions = new LinkedList<FunctionDefinition>();
	private List<PredicateDefinition> predicateDefinitions = new LinkedList<PredicateDefinition>();
	private List<RelationDefinition> relationDefinitions = new LinkedList<RelationDefinition>();
	
	protected LDR() {
	}
	
	public static LDR parse(
			InputStream inputStream,
			Map<String, PredicateImplementation> externalPredicateImplementations,
			Map<String, FunctionImplementation> externalFunctionImplementations) throws Exception {
		// The parser reports failure as false, which becomes a generic syntax error.
		Parser parser = new Parser(new Lexer(inputStream));
		if (parser.parse() == false) {
			throw new Exception("syntax error");
		}
		LDR ldr = parser.getResult();
		
		// Consolidate predicate implementations
		Map<String, PredicateImplementation> predicateImplementations = new TreeMap<String, PredicateImplementation>();
		predicateImplementations.putAll(builtinPredicateImplementations);
		if (externalPredicateImplementations != null) {
			predicateImplementations.putAll(externalPredicateImplementations);
		}
		for (PredicateDefinition predicateDefinition : ldr.predicateDefinitions) {
			predicateImplementations.put(predicateDefinition.getName(), predicateDefinition);
		}

		// Consolidate function implementations
		Map<String, FunctionImplementation> functionImplementations = new TreeMap<String, FunctionImplementation>();
		functionImplementations.putAll(builtinFunctionImplementations);
		if (externalFunctionImplementations != null) {
			functionImplementations.putAll(externalFunctionImplementations);
		}
		for (FunctionDefinition functionDefinition : ldr.functionDefinitions) {
			functionImplementations.put(functionDefinition.getName(), functionDefinition);
		}
		
		// Check calls
		for (CallPredicate callPredicate : ldr.callPredicates) {
			Call call = callPredicate.getCall();
			PredicateImplementation predicateImplementation = predicateImplementations.get(call.getName()); 
			if (predicateImplementation == null) {
				throw new Exception("undefined predicate " + call.getName());
			}
			callPredicate.setImplementation(predicateImplementation);
		}
		for (CallValues callValues : ldr.callValues) {
			Call call = callValues.getCall();
			FunctionImplementation functionImplementation = functionImplementations.get(call.getName()); 
			if (functionImplementation == null) {
				throw new Exception("undefined function " + call.getName());
			}
			callValues.setImplementation(functionImplementation);
		}
		
		// Check undefined references
		Set<String> relationNames = new TreeSet<String>();
		for (RelationDefinition relationDefinition : ldr.relationDefinitions) {
			validateReferences(relationNames, relationDefinition.setGenerator);
			relationNames.add(relationDefinition.name);
		}

		return ldr;
	}
	
	public void register(CallPredicate callPredicate) {
		callPredicates.add(callPredicate);
	}

	public void register(CallValues callValues) {
		this.callValues.add(callValues);
	}

	/**
	 * Walks the generator tree: references must name a known relation, operations are checked
	 * argument by argument, and other generators pass.
	 */
	private static void validateReferences(Set<String> relationNames, RelationGenerator setGenerator) throws Exception {
		if (setGenerator instanceof RelationReference) {
			RelationReference relationReference = (RelationReference) setGenerator;
			if (relationNames.contains(relationReference.name) == false) {
				throw new Exception("Relation '" + relationReference.name + "' referenced before being defined");
			}
		}
		
		if (setGenerator instanceof RelationOperation) {
			RelationOperation setOperation = (RelationOperation) setGenerator;
			
			for (RelationGenerator argument : setOperation.arguments) {
				validateReferences(relationNames, argument);
			}
		}
	}

	public Set<String> getLoggerDeclarations() {
		return loggerDeclarations;
	}
	
	/**
	 * A repeated logger name prints a warning on stdout and is otherwise ignored.
	 */
	public void addLoggerDeclaration(String loggerDeclaration) {
		if (loggerDeclarations.contains(loggerDeclaration)) {
			System.out.println("Warning: logger " + loggerDeclaration + " declared more than once");
			return;
		}
		loggerDeclarations.add(loggerDeclaration);
	}
	
	public void addFunctionDefinition(FunctionDefinition functionDefinition) {
		functionDefinitions.add(functionDefinition);
	}
	
	public void addPredicateDefinition(PredicateDefinition predicateDefinition) {
		predicateDefinitions.add(predicateDefinition);
	}
	
	public void addRelationDefinition(RelationDefinition relationDefinition) {
		relationDefinitions.add(relationDefinition);
	}
	
	/**
	 * Order matters: each definition receives the map of relations computed so far, and its result
	 * is stored under the relation's own getName.
	 */
	public Map<String, Relation> compute(Set<Pair> universe) throws Exception {
		Map<String, Relation> relations = new TreeMap<String, Relation>();
		for (RelationDefinition relationDefinition : relationDefinitions) {
			Relation relation = relationDefinition.compute(universe, relations);
			relations.put(relation.getName(), relation);
		}
		return relations;
	}
}
