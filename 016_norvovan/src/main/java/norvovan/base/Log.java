/*
 * Root of the tree. It holds threads in the order they were added and relations by name. Its dump
 * draws the whole log as a vertical SVG timeline: LogToTimeLineVisitor builds a TimeLine from the
 * tree, VerticalSVGTimeLine draws it into a DOM document, and the document is returned as a
 * string.
 */
package norvovan.base;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import norvovan.utils.Utils;

import org.w3c.dom.Document;

public class Log extends Entity {
	private List<Thread> threads = new LinkedList<Thread>();
	/**
	 * Kept sorted by relation name. addRelations overwrites any existing relation of the same
	 * name.
	 */
	private Map<String, Relation> relations = new TreeMap<String, Relation>();
	
	public void addThread(Thread thread) {
		threads.add(thread);
	}
	
	public List<Thread> getThreads() {
		return threads;
	}
	
	public void addRelations(Map<String, Relation> relations) {
		this.relations.putAll(relations);
	}
	
	public Map<String, Relation> getRelations() {
		return relations;
	}
	
	public String getSymbol() {
		return "log";
	}
	
	public String getDescription() {
		return "log";
	}

	@Override
	public void accept(EntityVisitor visitor) {
		visitor.visit(this);	
	}
	
	public String dump() throws Exception {
		LogToTimeLineVisitor logToTimeLineVisitor = new LogToTimeLineVisitor();
		// The visit is called directly here, which for a Log does the same as accept.
		logToTimeLineVisitor.visit(this);
		TimeLine timeLine = logToTimeLineVisitor.getTimeLine();
		VerticalSVGTimeLine verticalSVGTimeLine = new VerticalSVGTimeLine(timeLine);
		Document document = verticalSVGTimeLine.draw();
		return Utils.document2String(document);
	}
	
	public String dumpFormat() {
		return "svg";
	}
}
