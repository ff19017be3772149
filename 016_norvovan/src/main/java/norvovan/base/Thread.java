/*
 * Named thread entity holding an ordered list of other entities. getEntities() returns that list
 * itself, so callers fill it directly. It joins visitor dispatch through accept() and serializes
 * to XML carrying only the name.
 */
package norvovan.base;

import java.util.LinkedList;
import java.util.List;

import norvovan.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Thread extends Entity {
	
	private String name;
	private List<Entity> events;

	public Thread(String name) {
		events = new LinkedList<Entity>();
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public List<Entity> getEntities() {
		return events;
	}
	
	@Override
	public String getSymbol() {
		return "thread";
	}

	@Override
	public String getDescription() {
		return "thread " + name;
	}

	@Override
	public void accept(EntityVisitor visitor) {
		// Dispatches to the visitor's overload for Thread.
		visitor.visit(this);
	}

	/**
	 * Writes only the name attribute on a NorvoVanThread root. The entities are not included.
	 */
	@Override
	public String dump() throws Exception {
		Document document = Utils.createDocument();
		
		Element element = document.createElement("NorvoVanThread");
		element.setAttribute("name", name);
		document.appendChild(element);
		
		return Utils.document2String(document);
	}

	@Override
	public String dumpFormat() {
		return "xml";
	}
}
