/*
 * Evaluates to whatever set the environment binds to the stored variable name, looking it up on
 * every evaluation.
 */
package norvovan.ldr;

import java.util.Set;

public class VariableValues implements Values {
    String variable;

    public VariableValues(String variable) {
        this.variable = variable;
    }

    @Override
    public Set<String> eval(Environment environment) throws EvaluationException {
        return environment.getVariable(this.variable);
    }
}
