/*
 * Builds a DOM document that mirrors the log tree. The Log element holds an Elements container of
 * Thread elements. Each Event has its start and end timestamps and an Entities container for its
 * children. Each Record carries its line numbers, timestamp and logger. The parentElement field is
 * the shared insertion point: each container visit swaps in its own element, visits the children,
 * then restores the previous one. The walk must start from a Log, since only that visit sets the
 * root and the first insertion point.
 */
package norvovan;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import norvovan.base.Entity;
import norvovan.base.EntityVisitor;
import norvovan.base.Event;
import norvovan.base.Log;
import norvovan.base.Record;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class LogToXMLVisitor extends EntityVisitor {
	/**
	 * Created once in the constructor and filled by the visits. getDocument returns it as is.
	 */
	Document document = null;
	/**
	 * Stays null until visit(Log) runs, so visiting a thread, event or record first would throw
	 * NullPointerException.
	 */
	Element parentElement = null;
	
	public LogToXMLVisitor() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		document = documentBuilder.newDocument();
	}

	public Document getDocument() {
		return document;
	}
	
	@Override
	public void visit(Record record) {
		Element element = document.createElement("Record");
		element.setAttribute("symbol", record.getSymbol());
		// The record element is attached first and then filled. Child nodes can be added to an
		// element that is already in the tree.
		parentElement.appendChild(element);		
		Element startLineNumberElement = document.createElement("StartLineNumber");
		// The line numbers are written with String.valueOf, while the timestamp below uses
		// toString and so needs a non-null timestamp.
		startLineNumberElement.appendChild(document.createTextNode(String.valueOf(record.getStartLineNumber())));
		element.appendChild(startLineNumberElement);
		Element endLineNumberElement = document.createElement("EndLineNumber");
		endLineNumberElement.appendChild(document.createTextNode(String.valueOf(record.getEndLineNumber())));
		element.appendChild(endLineNumberElement);
		Element timestampElement = document.createElement("Timestamp");
		timestampElement.appendChild(document.createTextNode(record.getTimestamp().toString()));
		element.appendChild(timestampElement);
		Element loggerElement = document.createElement("Logger");
		loggerElement.appendChild(document.createTextNode(record.getLogger()));
		element.appendChild(loggerElement);
	}

	@Override
	public void visit(Event event) {
		Element element = document.createElement("Event");
		element.setAttribute("symbol", event.getSymbol());
		parentElement.appendChild(element);
		Element startTimestampElement = document.createElement("StartTimestamp");
		Long startTimestamp = event.getStartTimestamp();
		// The start and end must be non-null here, which requires that the event's times were
		// already computed from timestamped children.
		startTimestampElement.appendChild(document.createTextNode(startTimestamp.toString()));
		element.appendChild(startTimestampElement);
		Element endTimestampElement = document.createElement("EndTimestamp");
		Long endTimestamp = event.getEndTimestamp();
		endTimestampElement.appendChild(document.createTextNode(endTimestamp.toString()));
		element.appendChild(endTimestampElement);
		Element entities = document.createElement("Entities");
		element.appendChild(entities);
		// The caller's insertion point is saved so that the event's children go into its Entities
		// element, and later siblings go back under the original parent.
		Element myParentElement = parentElement;
		parentElement = entities;
		for (Entity entity : event.getEntities()) {
			entity.accept(this);
		}
		// Restoring here matters: without it, every later sibling would be nested inside this
		// event's Entities element.
		parentElement = myParentElement;
	}

	@Override
	public void visit(norvovan.base.Thread thread) {
		Element element = document.createElement("Thread");
		element.setAttribute("name", thread.getName());
		parentElement.appendChild(element);		
		// Same save and restore as for events, except that children attach directly to the Thread
		// element with no container.
		Element myParentElement = parentElement;
		parentElement = element;
		for (Entity entity : thread.getEntities()) {
			entity.accept(this);
		}
		parentElement = myParentElement;
	}

	@Override
	public void visit(Log log) {
		Element logElement = document.createElement("Log");
		// The Log element becomes the document root. A second visit(Log) on the same document
		// would try to add another root.
		document.appendChild(logElement);
		Element elements = document.createElement("Elements");
		logElement.appendChild(elements);
		// The first insertion point is set here, so every thread lands under Elements.
		parentElement = elements;
		for (norvovan.base.Thread thread : log.getThreads()) {
			thread.accept(this);
		}
	}
}
