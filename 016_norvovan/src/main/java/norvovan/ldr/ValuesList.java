/*
 * Accumulates set-valued expressions in the order they are added, keeping duplicates, and exposes
 * the list itself rather than a copy.
 */
package norvovan.ldr;

import java.util.LinkedList;
import java.util.List;

public class ValuesList {
    private List<Values> list = new LinkedList<Values>();

    public ValuesList() {}

    public ValuesList(Values values) {
        this.list.add(values);
    }

    public void add(Values literal) {
        this.list.add(literal);
    }

    public List<Values> getList() {
        return this.list;
    }
}
