/*
 * Combines sub-predicates with NOT, AND or OR when evaluated against an environment.
 */
package norvovan.ldr;

public class ConnectivePredicate implements Predicate {
	// Data members
	private Predicate[] predicates;
	private Connective connective;
	
	enum Connective { NOT, AND, OR };

	// Constructor
	public ConnectivePredicate(
			Connective connective, 
			Predicate ... predicates) {
		this.predicates = predicates;
		this.connective = connective;
	}

	// Predicate interface 
	@Override
	public boolean eval(Environment environment) throws EvaluationException {
		// NOT reads only the first predicate; AND and OR read the first two and short-circuit, so
		// the second is not evaluated once the first decides the result; any further predicates
		// are ignored.
		switch(connective) {
		case NOT: return !predicates[0].eval(environment);
		case AND: return predicates[0].eval(environment) && predicates[1].eval(environment);
		case OR: return predicates[0].eval(environment) || predicates[1].eval(environment);
		default: throw new EvaluationException("unknown connective " + connective);
		}
	}
}
