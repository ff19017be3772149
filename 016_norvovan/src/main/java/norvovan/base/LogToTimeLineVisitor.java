/*
 * Converts a log into a TimeLine model: one physical element per record, one container per thread,
 * a logical element per event that groups its children's elements, and a connection per related
 * pair. visit(Log) first creates the physical elements, offset from the first record's timestamp.
 * It then visits the threads and adds connections last, so each lookup by id finds an existing
 * element.
 */
package norvovan.base;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Pattern;

public class LogToTimeLineVisitor extends EntityVisitor {

	private TimeLine timeLine = new TimeLine();

	private Long earliestTimestamp = null;
	private Integer currentThreadId = null;
	/**
	 * Elements of the event being visited; null at thread level, so records placed directly in a
	 * thread are not gathered.
	 */
	private List<TimeLine.Element> elements = null;

	/**
	 * Shared by all instances; an attribute is hidden when its whole name matches any pattern, and
	 * because Pattern does not override equals, adding the same string twice keeps both.
	 */
	private static Set<Pattern> ignoreAttributePatterns = new LinkedHashSet<Pattern>();

	public static void addAttributeIgnorePattern(String pattern) {
		ignoreAttributePatterns.add(Pattern.compile(pattern));
	}

	public static void clearAttributeIgnorePatterns() {
		ignoreAttributePatterns.clear();
	}

	public TimeLine getTimeLine() {
		return timeLine;
	}

	@Override
	public void visit(Record record) {
		if(elements != null) {
			elements.add(timeLine.getPhysicalElement(record.getId()));
		}
	}
	
	@Override
	public void visit(Event event) {
		// Saves the enclosing list and restores it at the end, so nested events work like a stack;
		// only top-level events, which have no enclosing list, receive an annotation.
		List<TimeLine.Element> parentElements = elements;
		elements = new LinkedList<TimeLine.Element>();
		
		for(Entity entity : event.getEntities()) {
			entity.accept(this);
		}
		
		TimeLine.LogicalElement logicalElement = timeLine.createLogicalElement(event.getId(), event.getSymbol(), (event.dumpFormat() != null ? event.getURI() : null), event.getIndication().toString(), currentThreadId, elements);
		if(parentElements != null) {
			parentElements.add(logicalElement);
		} else {
			logicalElement.setAnnotation(generateAnnotation(event));
		}
		
		elements = parentElements;
	}

	private List<String> generateAnnotation(Entity entity) {
		List<String> annotation = new LinkedList<String>();
		for(Attribute attribute : entity.getAttributes().values()) {
			boolean ignored = false;
			for(Pattern ignorePattern : ignoreAttributePatterns) {
				if(ignorePattern.matcher(attribute.getName()).matches()) {
					ignored = true;
					break;
				}
			}
			if(!ignored) {
				annotation.add(attribute.toString());
			}
		}
		return annotation;
	}
	
	@Override
	public void visit(Thread thread) {
		currentThreadId = thread.getId();
		
		timeLine.createContainer(thread.getId(), thread.getName());
		
		for(Entity entity : thread.getEntities()) {
			elements = null;
			entity.accept(this);
		}
		
		// Annotations go only on records placed directly in the thread.
		for(Entity entity : thread.getEntities()) {
			if(entity instanceof Record) {
				TimeLine.PhysicalElement physicalElement = timeLine.getPhysicalElement(entity.getId());
				physicalElement.setAnnotation(generateAnnotation(entity));
			}
		}
	}

	/**
	 * Walks up the parent chain until it reaches a Thread.
	 */
	private Integer getThreadId(Entity entity) {
		if(entity instanceof Thread) {
			return ((Thread)entity).getId();
		}
		return getThreadId(entity.getParent());
	}
	
	@Override
	public void visit(Log log) {
		CollectRecordsVisitor collectRecordsVisitor = new CollectRecordsVisitor();
		log.accept(collectRecordsVisitor);
		SortedSet<Record> records = collectRecordsVisitor.getRecords();
		
		if(!records.isEmpty()) {
			// The set's first record is the zero point for every offset.
			earliestTimestamp = records.first().getTimestamp();
		}
		
		for(Record record : records) {
			timeLine.createPhysicalElement(record.getId(), record.getSymbol(), (record.dumpFormat() != null ? record.getURI() : null), record.getIndication().toString(), getThreadId(record), record.getTimestamp() - earliestTimestamp);
		}
		
		super.visit(log);
		
		// Connections are added last, after every element they refer to exists.
		for(Relation relation : log.getRelations().values()) {
			for(Pair pair : relation.asSet()) {
				timeLine.createConnection(relation.getName(), pair.a().getId(), pair.b().getId());
			}
		}
	}

}
