package norvovan.base;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects every record and event under the visited log, thread or event (not the log or threads
 * themselves), in walk order.
 */
public class CollectRecordsAndEventsVisitor extends EntityVisitor {
	private List<Entity> entities = new LinkedList<Entity>();

	public List<Entity> getEntities() {
		return entities;
	}

	@Override
	public void visit(Record record) {
		entities.add(record);
	}

	@Override
	public void visit(Event event) {
		entities.add(event);
		super.visit(event);
	}
}
