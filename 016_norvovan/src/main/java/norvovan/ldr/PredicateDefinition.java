/*
 * Lets a named predicate body be called with positional set arguments. Each call builds a fresh
 * environment that binds argument i to $i, counting from $1, and evaluates the body in it.
 */
package norvovan.ldr;

import java.util.List;
import java.util.Set;

public class PredicateDefinition implements PredicateImplementation {

    String name;
    Integer arity;
    Predicate predicate;

    public PredicateDefinition(String name, Integer arity, Predicate predicate) {
        this.name = name;
        this.arity = arity;
        this.predicate = predicate;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public boolean eval(List<Set<String>> arguments) throws EvaluationException {
        Environment environment = new Environment();
        // Example: two arguments bind $1 and $2; the argument count is not compared with the arity
        // here.
        for (int i = 0; i < arguments.size(); i++) {
            environment.setVariable("$" + (i+1), arguments.get(i));
        }
        return this.predicate.eval(environment);
    }
}
