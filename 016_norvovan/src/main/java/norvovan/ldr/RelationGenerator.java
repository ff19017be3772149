/*
 * The common interface for anything that yields a relation from the universe of pairs and the map
 * of named relations.
 */
package norvovan.ldr;

import java.util.Map;
import java.util.Set;

import norvovan.base.ComputeRelationException;
import norvovan.base.Pair;
import norvovan.base.Relation;

/**
 * Represent a lazy relation generator.
 */
public interface RelationGenerator {
    Relation compute(Set<Pair> universe, Map<String, Relation> relations ) throws ComputeRelationException;
}
