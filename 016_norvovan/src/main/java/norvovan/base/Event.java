/*
 * Abstract event: a node that groups child entities and has a nullable start and end timestamp. It
 * dumps itself as an HTML page with its attribute and relation tables. Subclasses can build their
 * own attributes from their children's values through the join and merge helpers. These collect
 * the attribute of one name from each child and combine them. On failure they print to standard
 * error and leave the event's existing attribute in place.
 */
package norvovan.base;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType
public abstract class Event extends Entity {
	/**
	 * Both stay null until ComputeEventTimesVisitor sets them, and they stay null if no child has
	 * a timestamp.
	 */
	private Long startTimestamp = null;
	private Long endTimestamp = null;
	
	public Long getStartTimestamp() {
		return startTimestamp;
	}
	
	public void setStartTimestamp(Long timestamp) {
		startTimestamp = timestamp;
	}
	
	public Long getEndTimestamp() {
		return endTimestamp;
	}
	
	public void setEndTimestamp(Long timestamp) {
		endTimestamp = timestamp;
	}
	
	public String getDescription() {
		return "event " + getSymbol();
	}
	
	public abstract List<Entity> getEntities();

	/**
	 * A dispatch hook for EventVisitor, left to subclasses. The EntityVisitor overload is final,
	 * so a tree walk always reaches visit(Event).
	 */
	public abstract void accept(EventVisitor visitor);
	public final void accept(EntityVisitor visitor) {
		visitor.visit(this);
	}
	
	public String dump() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<HTML>");
		sb.append("<BODY>");
		sb.append("<p>");
		attributesHTMLTable(sb);
		sb.append("<p>");
		relationsHTMLTable(sb);
		sb.append("</BODY>");
		sb.append("</HTML>");
		return sb.toString();
	}
	
	public String dumpFormat() {
		return "html";
	}
	
	protected void joinAttribute(String attribute) {
		Attribute[] joinedAttributes = collectAttributeFromEntities(attribute);
		// Join throws if the children's value sets conflict or if no child has the attribute. For
		// example, children with {a} and {a} give {a}, while {a} and {b} fail here but merge to
		// {a,b}.
		try {
			setAttribute(Attribute.join(joinedAttributes));
		} catch (Exception e) {
			// On failure nothing is set, so the event keeps whatever value it had before for that
			// name.
			System.err.println(String.format("Failed to join %s attribute for %s (%s)", attribute, getSymbol(), e.getMessage()));			
		}
	}
	
	protected void joinAttributes(String... attributes) {
		for (String attribute : attributes) {
			joinAttribute(attribute);
		}
	}

	protected void mergeAttribute(String attribute) {
		Attribute[] mergedAttributes = collectAttributeFromEntities(attribute);
		try {
			setAttribute(Attribute.merge(mergedAttributes));
		} catch (Exception e) {
			System.err.println(String.format("Failed to merge %s attribute for %s (%s)", attribute, getSymbol(), e.getMessage()));			
		}
	}
	
	protected void mergeAttributes(String... attributes) {
		for (String attribute : attributes) {
			mergeAttribute(attribute);
		}
	}
	
	private Attribute[] collectAttributeFromEntities(String attribute) {
		List<Entity> entities = getEntities();
		// The array has one slot per child. Children without the attribute leave a null, which
		// merge and join skip.
		Attribute[] collectedAttributes = new Attribute[entities.size()];
		int i = 0;
		for (Entity entity : entities) {
			collectedAttributes[i++] = entity.getAttribute(attribute);
		}
		return collectedAttributes;
	}

	
}
