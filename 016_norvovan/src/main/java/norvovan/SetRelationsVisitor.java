/*
 * Attaches to each entity the set it maps to in every relation of the log, stored under the
 * relation's name. The relations field is loaded from the Log before the walk, so the walk must
 * start there. Children are handled before their parent. A relation that returns null for an
 * entity is skipped, which leaves any value already stored under that name.
 */
package norvovan;

import java.util.Collection;
import java.util.Set;

import norvovan.base.Entity;
import norvovan.base.EntityVisitor;
import norvovan.base.Event;
import norvovan.base.Log;
import norvovan.base.Record;
import norvovan.base.Relation;

public class SetRelationsVisitor extends EntityVisitor {
	/**
	 * Holds the live values view of the log's relation map and is shared by every later
	 * setRelations call.
	 */
	Collection<Relation> relations = null;
	
	private void setRelations(Entity entity) {
		for (Relation relation : relations) {
			Set<Entity> mapping = relation.getMapping(entity);
			if (mapping != null) {
				entity.setRelation(relation.getName(), mapping);
			}
		}
	}
	
	@Override
	public void visit(Record record) {
		setRelations(record);
	}
	
	@Override
	public void visit(Event event) {
		super.visit(event);
		setRelations(event);
	}

	@Override
	public void visit(norvovan.base.Thread thread) {
		super.visit(thread);
		setRelations(thread);
	}

	@Override
	public void visit(Log log) {
		// Loaded before super.visit, because every descendant's setRelations reads this field.
		relations = log.getRelations().values();
		super.visit(log);
		setRelations(log);
	}
}
