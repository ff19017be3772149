/*
 * A constant set-valued expression: the literals, sorted and deduplicated by the TreeSet, are
 * returned as the same set object for every environment.
 */
package norvovan.ldr;

import java.util.Set;
import java.util.TreeSet;

public class LiteralValues implements Values {
    Set<String> values = new TreeSet<String>();

    public LiteralValues(LiteralList literalList) {
        this.values.addAll(literalList.getList());
    }

    @Override
    public Set<String> eval(Environment environment) throws EvaluationException {
        return values;
    }
}
