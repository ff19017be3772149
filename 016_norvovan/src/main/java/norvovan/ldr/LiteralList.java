/*
 * Collects literal strings in the order they are added, keeping duplicates, and exposes the list
 * itself rather than a copy.
 */
package norvovan.ldr;

import java.util.LinkedList;
import java.util.List;

public class LiteralList {
    private List<String> list = new LinkedList<String>();

    public LiteralList() {}

    public LiteralList(String literal) {
        this.list.add(literal);
    }

    public void add(String literal) {
        this.list.add(literal);
    }

    public List<String> getList() {
        return this.list;
    }
}
