/*
 * Stamps each record and event with attributes named "ldr.id", "ldr.symbol" and time attributes,
 * all stored as strings. For events, super.visit handles the children before the parent. An
 * event's start and end must already be non-null, for example after ComputeEventTimesVisitor has
 * run, or toString throws NullPointerException.
 */
package norvovan;

import norvovan.base.Attribute;
import norvovan.base.EntityVisitor;
import norvovan.base.Event;
import norvovan.base.Record;

public class GenerateBuiltinAttributesVisitor extends EntityVisitor {
	@Override
	public void visit(Record record) {
		super.visit(record);
		// setAttribute replaces any earlier attribute of the same name, so running this visitor
		// twice just overwrites the values.
		record.setAttribute(new Attribute("ldr.id", record.getId().toString()));
		record.setAttribute(new Attribute("ldr.symbol", record.getSymbol()));
		record.setAttribute(new Attribute("ldr.time", record.getTimestamp().toString()));
	}

	@Override
	public void visit(Event event) {
		super.visit(event);
		event.setAttribute(new Attribute("ldr.id", event.getId().toString()));
		event.setAttribute(new Attribute("ldr.symbol", event.getSymbol()));
		event.setAttribute(new Attribute("ldr.start", event.getStartTimestamp().toString()));
		event.setAttribute(new Attribute("ldr.end", event.getEndTimestamp().toString()));
	}
}
