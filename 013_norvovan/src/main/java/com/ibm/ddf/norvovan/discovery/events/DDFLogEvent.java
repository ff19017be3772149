/*
 * Gathers arbitrary events, in insertion order, into one log-level event whose entities are those
 * events.
 */
package com.ibm.ddf.norvovan.discovery.events;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class DDFLogEvent extends Event {

	List<Event> events = new LinkedList<Event>();

	/**
	 * Returns this so that calls can be chained.
	 */
	public DDFLogEvent addEvent(Event event) {
		events.add(event);
		return this;
	}

	public List<Event> getEvents() {
		return events;
	}

	@Override
	public String getSymbol() {
		return "ddf_log";
	}

	@Override
	public List<Entity> getEntities() {
		// Returns a fresh copy, whereas getEvents exposes the live list.
		return new LinkedList<Entity>(events);
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

}
