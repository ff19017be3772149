/*
 * Collects events in insertion order and exposes them as its entities.
 */
package com.ibm.ddf.norvovan.inventory.events;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

/**
 * Container event to aggregate all the possible events into a single event
 */
@SuppressWarnings("serial")
public class DDFInventoryLogEvent extends Event {
    
    List<Event> events = new LinkedList<Event>();
    /**
     * Returns this so that calls can be chained.
     */
    public DDFInventoryLogEvent addEvent(Event event)
    {
        events.add(event);
        return this;
    }
    
    /**
     * Returns the live list, so changes made through it alter this event's contents.
     */
    public List<Event> getEvents()
    {
        return events;
    }
    
    public String getSymbol() {
        return "ddf_inv_log";
    }

    public List<Entity> getEntities() {
        // Builds a new list, so changes to the returned list do not alter events.
        return new LinkedList<Entity>(events);
    }

    public void accept(EventVisitor visitor) {
        visitor.visit(this);
    }    
}
