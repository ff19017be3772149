/*
 * Sets each entity's parent pointer during one walk, using a stack of ancestors. The log is pushed
 * first. Each thread and event is pushed while its children are visited and popped afterwards, so
 * the top of the stack is always the enclosing entity. The walk must begin at a Log, because peek
 * on an empty Stack throws EmptyStackException. The log's own parent is left unchanged.
 */
package norvovan;

import java.util.Stack;

import norvovan.base.Entity;
import norvovan.base.EntityVisitor;
import norvovan.base.Event;
import norvovan.base.Log;
import norvovan.base.Record;

public class SetParentVisitor extends EntityVisitor{
	private Stack<Entity> dynasty = new Stack<Entity>();
	
	@Override
	public void visit(Record record) {
		record.setParent(dynasty.peek());
	}
	
	@Override
	public void visit(Event event) {
		event.setParent(dynasty.peek());
		dynasty.push(event);
		super.visit(event);
		// Popping after the children keeps the stack balanced, so the next sibling sees the same
		// parent as this event.
		dynasty.pop();
	}

	@Override
	public void visit(norvovan.base.Thread thread) {
		thread.setParent(dynasty.peek());
		dynasty.push(thread);
		super.visit(thread);
		dynasty.pop();
	}

	@Override
	public void visit(Log log) {
		dynasty.push(log);
		super.visit(log);
		dynasty.pop();
	}	
}
