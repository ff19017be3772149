/*
 * Models a binary relation as a set of entity pairs between a domain and a codomain, with set
 * operations and property checks. The constructor indexes the pairs into mapping, from each first
 * entity to the entities paired with it, and the property checks, compose and partition read that
 * index. Property results are cached on first call. union, intersect, inverse and compose each
 * build a new Relation and pass a universe through unchanged.
 */
package norvovan.base;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Relation {

	private String name;
	private Set<Pair> universe;
	// A
	private Set<Entity> domain = new TreeSet<Entity>();
	// B
	private Set<Entity> codomain = new TreeSet<Entity>();
	// A x B
	private Set<Pair> pairs;

	private Map<Entity, Set<Entity>> mapping = new TreeMap<Entity, Set<Entity>>();

	/**
	 * Null until the matching check first runs, then fixed for the object's life.
	 */
	private Boolean endo = null;
	private Boolean reflexive = null;
	private Boolean symmetric = null;
	private Boolean transitive = null;

	/**
	 * The given sets are kept as passed, not copied, so changing the pairs set afterwards leaves
	 * mapping and the cached results out of date.
	 */
	public Relation(String name, Set<Entity> domain, Set<Entity> codomain,
			Set<Pair> pairs, Set<Pair> universe) {
		this.name = name;
		this.domain = domain;
		this.codomain = codomain;
		this.pairs = pairs;
		this.universe = universe;
		for (Pair pair : this.pairs) {
			Entity a = pair.a();
			Entity b = pair.b();
			Set<Entity> bs = mapping.get(a);
			if (bs == null) {
				bs = new TreeSet<Entity>();
				mapping.put(a, bs);
			}
			bs.add(b);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return String.format("%1$s = %2$s", name, pairs);
	}

	public boolean contains(Entity a, Entity b) {
		return pairs.contains(new Pair(a, b));
	}

	public Set<Pair> asSet() {
		Set<Pair> clone = new TreeSet<Pair>();
		clone.addAll(pairs);
		return clone;
	}

	public Set<Entity> getMapping(Entity entity) {
		return mapping.get(entity);
	}

	public boolean isEndo() {
		if (endo != null) {
			return endo;
		}
		endo = domain.equals(codomain);
		return endo;
	}

	/**
	 * Requires an endorelation and that every domain entity maps to itself; an empty domain
	 * passes.
	 */
	public boolean isReflexive() {

		if (reflexive != null) {
			return reflexive;
		}

		if (!isEndo()) {
			reflexive = false;
			return reflexive;
		}

		reflexive = true;
		for (Entity entity : domain) {
			Set<Entity> mapping = this.mapping.get(entity);
			if (mapping == null || !mapping.contains(entity)) {
				reflexive = false;
				break;
			}
		}
		return reflexive;

	}

	/**
	 * Each pair (a, b) needs its reverse (b, a), e.g. (1,2) requires (2,1).
	 */
	public boolean isSymmetric() {

		if (symmetric != null) {
			return symmetric;
		}

		if (!isEndo()) {
			symmetric = false;
			return symmetric;
		}

		symmetric = true;
		for (Pair pair : pairs) {
			Set<Entity> mapping = this.mapping.get(pair.b());
			if (mapping == null || !mapping.contains(pair.a())) {
				symmetric = false;
				break;
			}
		}
		return symmetric;

	}

	/**
	 * For each pair (a, b), everything b maps to must also be mapped from a. Pairs (1,2) and (2,3)
	 * without (1,3) fail. The mapping of a is never null here because the pair itself put a into
	 * it.
	 */
	public boolean isTransitive() {

		if (transitive != null) {
			return transitive;
		}

		if (!isEndo()) {
			transitive = false;
			return transitive;
		}

		transitive = true;
		pairsLoop: for (Pair pair1 : pairs) {

			Set<Entity> mapping = this.mapping.get(pair1.a());
			Set<Entity> mapping2 = this.mapping.get(pair1.b());
			if (mapping2 == null) {
				continue;
			}

			for (Entity c : mapping2) {
				if (!mapping.contains(c)) {
					transitive = false;
					break pairsLoop;
				}
			}
		}
		return transitive;

	}

	public boolean isEquivalenceRelation() {
		if (isReflexive() && isSymmetric() && isTransitive()) {
			return true;
		}
		return false;
	}

	/**
	 * Swaps domain and codomain along with every pair.
	 */
	public static Relation inverse(Relation relation) {
		return new Relation(String.format("inverse %s", relation.name),
				relation.codomain, relation.domain, inverse(relation.pairs),
				relation.universe);
	};

	public static Set<Pair> inverse(Set<Pair> pairs) {

		Set<Pair> inverse = new TreeSet<Pair>();
		for (Pair pair : pairs) {
			inverse.add(new Pair(pair.b(), pair.a()));
		}
		return inverse;

	}

	/**
	 * Unions two relations of the same type
	 */
	public static Relation union(Relation lhs, Relation rhs)
			throws ComputeRelationException {
		// Both relations need equal domains and codomains; the result takes the left one's sets
		// and universe.
		if (!lhs.domain.equals(rhs.domain)) {
			throw new ComputeRelationException(String.format(
					"cannot union %s and %s: relations have different domains",
					lhs.name, rhs.name));
		}
		if (!lhs.codomain.equals(rhs.codomain)) {
			throw new ComputeRelationException(String.format(
					"cannot union %s and %s: relations have different codomains",
					lhs.name, rhs.name));
		}
		Set<Pair> union = new TreeSet<Pair>();
		union.addAll(lhs.asSet());
		union.addAll(rhs.asSet());
		return new Relation(String.format("%s union %s", lhs.getName(),
				rhs.getName()), lhs.domain, lhs.codomain, union, lhs.universe);
	}

	/**
	 * Intersects two relations of the same type
	 */
	public static Relation intersect(Relation lhs, Relation rhs)
			throws ComputeRelationException {
		if (!lhs.domain.equals(rhs.domain)) {
			throw new ComputeRelationException("cannot intersect "
					+ lhs.name + " and " + rhs.name
					+ ": relations have different domains");
		}
		if (!lhs.codomain.equals(rhs.codomain)) {
			throw new ComputeRelationException("cannot intersect "
					+ lhs.name + " and " + rhs.name
					+ ": relations have different codomains");
		}
		Set<Pair> intersection = new TreeSet<Pair>();
		intersection.addAll(lhs.asSet());
		intersection.retainAll(rhs.asSet());
		return new Relation(String.format("%s intersection %s", lhs.getName(),
				rhs.getName()), lhs.domain, lhs.codomain, intersection,
				lhs.universe);
	}

	/**
	 * If <code>rhs</code> is a relation (A --> B) and <code>lhs</code> is a
	 * relation (B --> C), then this method returns a relation (A --> C), such
	 * as a pair (a, c) belongs to the returned relation if and only if there
	 * exists such b that (a, b) belongs to <code>rhs</code> and (b, c) belongs
	 * to <code>lhs</code>
	 */
	public static Relation compose(Relation lhs, Relation rhs)
			throws ComputeRelationException {
		// The result runs from rhs's domain to lhs's codomain. With rhs holding (1,2) and lhs
		// holding (2,3) and (2,4), the result is {(1,3),(1,4)}.
		if (!lhs.domain.equals(rhs.codomain)) {
			throw new ComputeRelationException("cannot compose " + lhs.name
					+ " and " + rhs.name + ": domains do not match");
		}
		Set<Pair> pairs = new TreeSet<Pair>();
		for (Pair rhsPair : rhs.pairs) {
			Set<Entity> lhsMapping = lhs.mapping.get(rhsPair.b());
			if (lhsMapping == null) {
				continue;
			}
			for (Entity lhsTarget : lhsMapping) {
				pairs.add(new Pair(rhsPair.a(), lhsTarget));
			}
		}
		return new Relation(String.format("%s compose %s", lhs.getName(),
				rhs.getName()), rhs.domain, lhs.codomain, pairs, lhs.universe);
	}

	/**
	 * Appends one table row per pair, in pair order, with ids and HTML-escaped descriptions.
	 */
	public void toHTML(StringBuffer sb) {
		sb.append("<table border=\"1\" cellpadding=\"2\">");
		sb.append(String.format("<caption>Relation:&nbsp;%s</caption>", escapeHtml(name)));
		sb.append("<style type=\"text/css\">caption {font-size: large}th {background-color:lightgray; padding:3px}td {text-align:right; padding:3px}table {border-collapse:collapse}</style>");

		sb.append("<tr><th colspan=\"2\">A</th><th colspan=\"2\">B</th></tr>");
		sb.append("<tr>");
		sb.append("<th>ID</th><th>Entity</th>");
		sb.append("<th>ID</th><th>Entity</th>");
		sb.append("</tr>");
		for (Pair pair : pairs) {
			sb.append(String.format("<tr><td>%d</td><td>%s</td><td>%d</td><td>%s</td></tr>",
					pair.a().getId(), escapeHtml(pair.a().getDescription()), pair.b()
							.getId(), escapeHtml(pair.b().getDescription())));
		}
		sb.append("</table>");
	}

	/**
	 * A null value becomes the text "null"; e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public List<Set<Entity>> partition() throws ComputeRelationException {

		if (!isEquivalenceRelation()) {
			throw new ComputeRelationException(String.format(
					"cannot compute equivalence classes: %s is not an requivalence relation",
					getName()));
		}

		// Classes are keyed by entity id. Reflexivity puts every domain entity into a pair, so
		// each starts here as its own singleton class.
		Map<Integer, Set<Entity>> equivalenceClasses = new HashMap<Integer, Set<Entity>>();
		for (Pair pair : pairs) {
			Entity a = pair.a();
			Entity b = pair.b();
			if (!equivalenceClasses.containsKey(a.getId())) {
				Set<Entity> equivalenceClass = new TreeSet<Entity>();
				equivalenceClass.add(a);
				equivalenceClasses.put(a.getId(), equivalenceClass);
			}
			if (!equivalenceClasses.containsKey(b.getId())) {
				Set<Entity> equivalenceClass = new TreeSet<Entity>();
				equivalenceClass.add(b);
				equivalenceClasses.put(b.getId(), equivalenceClass);
			}
		}
		// Merges the classes of a and b into a new set and points every member's id at it; pairs
		// already inside one class are skipped. E.g. (1,2) and (2,1) merge {1} and {2} into {1,2}.
		for (Pair pair : pairs) {

			Entity a = pair.a();
			Set<Entity> aEquivalenceClass = equivalenceClasses.get(a.getId());

			Entity b = pair.b();
			Set<Entity> bEquivalenceClass = equivalenceClasses.get(b.getId());

			if (aEquivalenceClass.contains(b)) {
				continue;
			}

			Set<Entity> unifiedEquivalenceClass = new TreeSet<Entity>();
			unifiedEquivalenceClass.addAll(aEquivalenceClass);
			unifiedEquivalenceClass.addAll(bEquivalenceClass);

			for (Entity entity : unifiedEquivalenceClass) {
				equivalenceClasses.put(entity.getId(),
						unifiedEquivalenceClass);
			}

		}

		// Takes any remaining class and removes all its members' ids, so each class is listed
		// once; the list order follows HashMap iteration.
		List<Set<Entity>> equivalenceClassesList = new LinkedList<Set<Entity>>();
		while (!equivalenceClasses.isEmpty()) {
			Set<Entity> equivalenceClass = equivalenceClasses.values()
					.iterator().next();
			equivalenceClassesList.add(equivalenceClass);
			for (Entity entity : equivalenceClass) {
				equivalenceClasses.remove(entity.getId());
			}
		}
		return equivalenceClassesList;

	}

}
