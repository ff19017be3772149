/*
 * Compares two set-valued expressions in the same environment. EQUALS holds when both sets have
 * the same elements, and CONTAINS holds when the first set includes every element of the second.
 */
package norvovan.ldr;

import java.util.Set;

public class OperatorPredicate implements Predicate {
    enum Operator {EQUALS, CONTAINS};

    private Values[] args;
    private Operator operator;

    public OperatorPredicate(Operator operator, Values... args) {
        this.args = args;
        this.operator = operator;
    }

    @Override
    public boolean eval(Environment environment) throws EvaluationException {
        // Both operands are evaluated before the operator is examined, and only the first two
        // arguments are read.
        Set<String> lhsValues = this.args[0].eval(environment);
        Set<String> rhsValues = this.args[1].eval(environment);
        switch(this.operator) {
            case EQUALS:
                return lhsValues.equals(rhsValues);
            case CONTAINS:
                return lhsValues.containsAll(rhsValues);
            default:
                throw new EvaluationException("unknown operator " + this.operator);
        }
    }
}
