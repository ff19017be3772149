/*
 * Gives each entity that has a dump format a URI of the form "<n>.<format>", numbering in
 * pre-order starting from 1. The log comes first, then each thread followed by its entities.
 * Inside an event only nested events are visited, so records inside events are not numbered.
 * LogToFilesVisitor follows the same walk and uses these URIs as file names.
 */
package norvovan;

import norvovan.base.Entity;
import norvovan.base.EntityVisitor;
import norvovan.base.Event;
import norvovan.base.Log;
import norvovan.base.Record;

class SetURIVisitor extends EntityVisitor {
	private int id = 1;
	
	public SetURIVisitor() {}
	
	private void setURI(Entity entity) {
		String dumpFormat = entity.dumpFormat();
		if (dumpFormat == null) return;
		// For example, with id at 1 the log, whose format is "svg", becomes "1.svg" and the next
		// event, format "html", becomes "2.html".
		entity.setURI(String.format("%d.%s", id, dumpFormat));
		// The counter only advances when a URI is assigned, so skipped entities leave no gaps in
		// the numbering.
		++id;
	}
	
	@Override
	public void visit(Record record) {
		setURI(record);
	}

	@Override
	public void visit(Event event) {
		setURI(event);
		for (Entity entity : event.getEntities()) {
			if (entity instanceof Event) {
				entity.accept(this);
			}
		}
	}

	@Override
	public void visit(norvovan.base.Thread thread) {
		setURI(thread);
		for (Entity entity : thread.getEntities()) {
			entity.accept(this);
		}
	}

	@Override
	public void visit(Log log) {
		setURI(log);
		for (norvovan.base.Thread thread : log.getThreads()) {
			thread.accept(this);
		}
	}	
}
