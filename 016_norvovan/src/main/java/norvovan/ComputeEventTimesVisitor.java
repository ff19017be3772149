/*
 * Computes each event's time span from the bottom up. A record adds its one timestamp, and a
 * nested event is visited first so that its own span is already set. The outer event then takes
 * the smallest start and the largest end among its children. An event whose children carry no
 * timestamps gets null for both. For example, children at 5, 3 and 9 give start 3 and end 9.
 */
package norvovan;

import norvovan.base.Entity;
import norvovan.base.EntityVisitor;
import norvovan.base.Event;
import norvovan.base.Record;

class ComputeEventTimesVisitor extends EntityVisitor {
	@Override
	public void visit(Event event) {
		Long startTimestamp = null;
		Long endTimestamp = null;
		for (Entity entity : event.getEntities()) {
			Long currentStartTimestamp = null;
			Long currentEndTimestamp = null;
			if (entity instanceof Record) {
				Record currentRecord = (Record)entity;
				currentStartTimestamp = currentRecord.getTimestamp();
				currentEndTimestamp = currentStartTimestamp;
			} else if (entity instanceof Event) {
				Event currentEvent = (Event)entity;
				// The nested event is recursed into before its span is read, because until then
				// its start and end would still be null or out of date.
				entity.accept(this);
				currentStartTimestamp = currentEvent.getStartTimestamp();
				currentEndTimestamp = currentEvent.getEndTimestamp();
			}
			// The null checks let a child without a timestamp be skipped without resetting the
			// running minimum or maximum.
			if (currentStartTimestamp != null && (startTimestamp == null || startTimestamp > currentStartTimestamp)) {
				startTimestamp = currentStartTimestamp;
			}
			if (currentEndTimestamp != null && (endTimestamp == null || endTimestamp < currentEndTimestamp)) {
				endTimestamp = currentEndTimestamp;
			}			
		}
		event.setStartTimestamp(startTimestamp);
		event.setEndTimestamp(endTimestamp);
	}
}
