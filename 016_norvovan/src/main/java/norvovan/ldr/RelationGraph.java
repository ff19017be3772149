/*
 * Besides filtering pairs, it records every entity whose symbol matches either glob, so domain and
 * codomain can hold entities from pairs the guard rejects. The guard sees the first entity's
 * attributes as $1.name and the second's as $2.name. The result carries the name anonymous and the
 * whole universe.
 */
package norvovan.ldr;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.ComputeRelationException;
import norvovan.base.Entity;
import norvovan.base.Pair;
import norvovan.base.Relation;

/**
 * Computes a relation graph by evaluating a guard predicate on the pairs
 * of the universe whose entities match the domain and codomain globs.
 */
public class RelationGraph implements RelationGenerator {

    private Pattern domainPattern;
    private Pattern codomainPattern;
    private Predicate guard;

    public RelationGraph(String domainGlob, String codomainGlob, Predicate guard) {
        this.domainPattern = this.parseGlob(domainGlob);
        this.codomainPattern = this.parseGlob(codomainGlob);
        this.guard = guard;
    }

    /**
     * Only '*' is translated, to '.*', and matches() must cover the whole symbol. Example: user-*
     * becomes user-.* and matches user-7 but not x-user-7.
     */
    private final Pattern parseGlob(String glob) {
        return Pattern.compile(glob.replaceAll("\\*", ".*"));
    }

    public Relation compute(Set<Pair> universe, Map<String, Relation> relations )
            throws ComputeRelationException {

        Set<Entity> domain = new TreeSet<Entity>();
        Set<Entity> codomain = new TreeSet<Entity>();
        Set<Pair> pairs = new TreeSet<Pair>();

        for (Pair pair : universe) {
            boolean pairRelevant = true;
            // Both sides are tested even when the first fails, so a matching entity is added to
            // domain or codomain whatever its partner is.
            Matcher aMatcher = domainPattern.matcher(pair.a().getSymbol());
            if (aMatcher.matches()) domain.add(pair.a());
            else pairRelevant = false;
            Matcher bMatcher = codomainPattern.matcher(pair.b().getSymbol());
            if (bMatcher.matches()) codomain.add(pair.b());
            else pairRelevant = false;
            if (!pairRelevant) continue;

            Environment environment = new Environment();
            for (Attribute attribute : pair.a().getAttributes().values()) {
                environment.setVariable("$1." + attribute.getName(), attribute.getValues());
            }
            for (Attribute attribute : pair.b().getAttributes().values()) {
                environment.setVariable("$2." + attribute.getName(), attribute.getValues());
            }
            try {
                if (this.guard.eval(environment)) {
                    pairs.add(pair);
                }
            } catch(EvaluationException ee) {
                throw new ComputeRelationException(
                        String.format("cannot compute relation %s: failed to evaluate %s", "anonymous", pair), ee);
            }
        }

        return new Relation("anonymous", domain, codomain, pairs, universe);
    }
}
