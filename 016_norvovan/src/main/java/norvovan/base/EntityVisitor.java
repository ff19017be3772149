/*
 * Default tree walk: a log visits its threads, and a thread or event visits its entities, while a
 * record does nothing. A subclass that overrides a visit must call super to keep going down the
 * tree.
 */
package norvovan.base;

public class EntityVisitor {
	public void visit(Record record) {}
	
	public void visit(Event event) {
		for (Entity entity : event.getEntities()) {
			entity.accept(this);
		}
	}
	
	public void visit(Thread thread) {
		for (Entity entity : thread.getEntities()) {
			entity.accept(this);
		}
	}
	
	public void visit(Log log) {
		for (Thread thread : log.getThreads()) {
			thread.accept(this);
		}
	}	
}
