/*
 * Base for every node of the log tree. Each instance gets a unique id, increasing in creation
 * order, and that id alone decides equality and ordering. It also holds a parent link, attributes
 * by name, a URI, an indication and named relation mappings. Subclasses supply the symbol,
 * description, visitor dispatch and dump. The protected helpers render the attributes and
 * relations as HTML tables for those dumps.
 */
package norvovan.base;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class Entity implements Comparable<Entity> {
	public enum Indication {
		ALL_GOOD,
		NOT_SURE,
		PROBLEM,
		BIG_PROBLEM,
		DISASTER;
	}
	
	/**
	 * Shared by every subclass. Ids start at 1 and go up by one on each construction.
	 */
	private static Integer nextId = 1;
	// fixed lock for id allocation; nextId itself is reassigned
	private static final Object ID_LOCK = new Object();
	
	private Integer id;
	private Entity parent = null;
	private Map<String, Attribute> attributes = new TreeMap<String, Attribute>();
	private String URI = null;
	/**
	 * Every entity starts at ALL_GOOD until setIndication changes it.
	 */
	private Indication indication = Indication.ALL_GOOD;
	private Map<String, Set<Entity>> relations = new TreeMap<String, Set<Entity>>();
	
	public Entity() {
		// The lock keeps two entities built at the same time on different threads from getting the
		// same id.
		synchronized(ID_LOCK) {
			id = nextId;
			nextId += 1;
		}
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof Entity)) return false;
		Entity other = (Entity)o;
		// Equal ids mean the same construction, so two separately built entities never compare
		// equal, even when their contents match.
		return id.equals(other.id);
	}
	
	public int compareTo(Entity o) {
		// Ordering by id sorts entities in creation order inside TreeSet and TreeMap collections.
		return id.compareTo(o.id);
	}

	public String toString() {
		return getDescription();
	}
	
	public Integer getId() {
		return id;
	}

	public Entity getParent() {
		return parent;
	}
	
	public void setParent(Entity parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns the live map, sorted by attribute name.
	 */
	public Map<String, Attribute> getAttributes() {
		return attributes;
	}
	
	public Attribute getAttribute(String key) {
		return attributes.get(key);
	}
	
	public void setAttribute(Attribute attribute) {
		// An attribute with the same name replaces the earlier one.
		attributes.put(attribute.getName(), attribute);
	}
	
	public void setURI(String URI) {
		this.URI = URI;
	}
	
	public String getURI() {
		return URI;
	}
	
	public void setIndication(Indication indication) {
		this.indication = indication;
	}
	
	public Indication getIndication() {
		return indication;
	}

	public void setRelation(String relation, Set<Entity> mapping) {
		// Stores the given set as is and replaces any earlier mapping with the same relation name.
		relations.put(relation, mapping);
	}
	
	public Set<Entity> getRelation(String relation) {
		return relations.get(relation);
	}
	
	public abstract String getSymbol();
	public abstract String getDescription();
	public abstract void accept(EntityVisitor visitor);
	public abstract String dump() throws Exception;
	public abstract String dumpFormat();
	
	protected void attributesHTMLTable(StringBuffer sb) {
		sb.append("<table border=\"1\" cellpadding=\"2\">");
		sb.append("<caption>Attributes</caption>");
		sb.append("<style type=\"text/css\">caption {font-size: large}th {background-color:lightgray; padding:3px}td {text-align:center; padding:3px}table {border-collapse:collapse}</style>");
		sb.append("<tr><th>Attribute</th><th>Value</th></tr>");
		// Rows come out in attribute name order. A single value is shown bare and several are
		// shown as their set, all HTML-escaped.
		for (Attribute attribute : attributes.values()) {
			Set<String> values = attribute.getValues();
			sb.append(String.format("<tr><td>%s</td><td>%s</td></tr>",
					escapeHTML(attribute.getName()), escapeHTML(values.size() == 1 ? values.iterator().next() : values)));
		}
		sb.append("</table>");
	}
	
	protected void relationsHTMLTable(StringBuffer sb) {
		sb.append("<table border=\"1\" cellpadding=\"2\">");
		sb.append("<caption>Relations</caption>");
		sb.append("<style type=\"text/css\">caption {font-size: large}th {background-color:lightgray; padding:3px}td {text-align:center; padding:3px}table {border-collapse:collapse}</style>");
		sb.append("<tr><th>Relation</th><th>Mapping</th></tr>");
		for (Map.Entry<String, Set<Entity>> mapping : relations.entrySet()) {
			// Each mapping prints through the set's toString, so every entity in it appears as its
			// getDescription text.
			sb.append(String.format("<tr><td>%s</td><td>%s</td></tr>", escapeHTML(mapping.getKey()), escapeHTML(mapping.getValue())));
		}
		sb.append("</table>");
	}
	
	private static String escapeHTML(Object value) {
		// String.valueOf turns a null into the text "null" instead of throwing.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		// Escapes the five HTML-special characters one by one, so a<b&"c" becomes
		// a&lt;b&amp;&quot;c&quot;.
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
