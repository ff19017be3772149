/*
 * Collects child events in insertion order and exposes them both as a list and as its entities.
 */
package com.ibm.ddf.norvovan.access.events;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class DDFAccessLogEvent extends Event {
	List<Event> events = new LinkedList<Event>();
	
	public DDFAccessLogEvent addEvent(Event e)
	{
		events.add(e);
		return this;
	}
	
	public List<Event> getEvents() {
		// Returns the backing list itself, so a caller's changes alter this event.
		return events;
	}

	public String getSymbol() {
		return "ddf_access_log";
	}

	public List<Entity> getEntities() {
		// Returns a new list, which compiles only because Event is an Entity.
		return new LinkedList<Entity>(events);
	}

	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}
}
