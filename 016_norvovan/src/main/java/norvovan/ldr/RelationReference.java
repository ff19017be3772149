package norvovan.ldr;

import java.util.Map;
import java.util.Set;

import norvovan.base.ComputeRelationException;
import norvovan.base.Pair;
import norvovan.base.Relation;

/**
 * Represents a reference to a relation implementation used as a relation parameter.
 */
public class RelationReference implements RelationGenerator {
    String name;

    public RelationReference(String name) {
        this.name = name;
    }

    /**
     * The universe is ignored. The result is the named entry in the relation map, or null if that
     * map holds none.
     */
    public Relation compute(Set<Pair> universe, Map<String, Relation> relations ) throws
            ComputeRelationException {
        return relations.get(this.name);
    }
}
