/*
 * Combines the relations produced by its argument generators using the set operations of Relation.
 * On every call each argument is evaluated against the same universe and named relations, with no
 * caching, so a repeated subexpression is computed again each time.
 */
package norvovan.ldr;

import java.util.Map;
import java.util.Set;

import norvovan.base.ComputeRelationException;
import norvovan.base.Pair;
import norvovan.base.Relation;

/**
 * Built-in relation operations that construct new relations based on
 * binary and unary operations on base relations.
 */
public class RelationOperation implements RelationGenerator {
    public enum Operation { UNION, INTERSECTION, INVERSE, COMPOSITION };
    Operation operation;
    RelationGenerator[] arguments;

    /**
     * UNION, INTERSECTION and COMPOSITION read the first two arguments, INVERSE reads only the
     * first, and any extra arguments are ignored.
     */
    protected RelationOperation(Operation operation, RelationGenerator... arguments) {
        this.operation = operation;
        this.arguments = arguments;
    }

    public Relation compute(Set<Pair> universe, Map<String, Relation> relations ) throws
            ComputeRelationException {
        switch(this.operation) {
            case UNION:
                // The first argument is computed before the second, following Java's left-to-right
                // evaluation of call arguments.
                return Relation.union(
                        this.arguments[0].compute(universe, relations),
                        this.arguments[1].compute(universe, relations));
            case INTERSECTION:
                return Relation.intersect(
                        this.arguments[0].compute(universe, relations),
                        this.arguments[1].compute(universe, relations));
            case INVERSE:
                return Relation.inverse(this.arguments[0].compute(universe, relations));
            case COMPOSITION:
                return Relation.compose(
                        this.arguments[0].compute(universe, relations),
                        this.arguments[1].compute(universe, relations));
        }
        return null;
    }
}
