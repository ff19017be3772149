package norvovan.ldr;

import java.util.Map;
import java.util.Set;

import norvovan.base.Pair;
import norvovan.base.Relation;

/**
 * Defines a relation by lazily evaluating a relation generator.
 */
public class RelationDefinition {
    // matches strings of letters, digits, underscores and hyphens
    protected final static String identifier = "[\\w\\-]+";
    String name;
    RelationGenerator setGenerator;

    /**
     * The name given here overrides whatever name the generator assigns.
     */
    protected RelationDefinition(String name, RelationGenerator setGenerator) {
        this.name = name;
        this.setGenerator = setGenerator;
    }

    /**
     * Evaluates the generator on every call, then renames the resulting relation.
     */
    public Relation compute(Set<Pair> universe, Map<String, Relation> relations ) throws Exception {
        Relation relation = this.setGenerator.compute(universe, relations);
        // A plain reference hands back a relation computed earlier: a copy of it is renamed, so
        // that relation keeps its own name.
        if (relations.containsValue(relation)) {
            relation = Relation.union(relation, relation);
        }
        relation.setName(this.name);
        return relation;
    }
}
