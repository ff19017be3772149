/*
 * Callback for visiting a single Event, separate from the EntityVisitor tree walk.
 */
package norvovan.base;

public interface EventVisitor {
	public void visit(Event e);
}
