/*
 * Groups one or more OS MEP running-request records into a single event. The first record seeds
 * the AccessInfo attribute, and each later record merges into it. The entities are the records in
 * the order they were added.
 */
package com.ibm.ddf.norvovan.access.events;

import com.ibm.ddf.norvovan.access.records.OSMepRunningReqAccessRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class OSMepRunningReqAccessEvent extends Event {
	List<OSMepRunningReqAccessRecord> runnings = new LinkedList<OSMepRunningReqAccessRecord>();
	
	public OSMepRunningReqAccessEvent(OSMepRunningReqAccessRecord running)
	{
		runnings.add(running);
		// Builds a new Attribute from the first record's AccessInfo. A null record throws
		// NullPointerException here.
		this.setAttribute(new Attribute(running.getAttribute("AccessInfo")));
	}
	
	public void add(OSMepRunningReqAccessRecord running)
	{
		runnings.add(running);
		// Later records go through mergeAttribute on AccessInfo rather than the setAttribute used
		// for the first record.
		this.mergeAttribute("AccessInfo");
	}

	@Override
	public List<Entity> getEntities() {
		List<Entity> r = new LinkedList<Entity>();
		// Copies the records so that callers cannot change the runnings list through the returned
		// list.
		r.addAll(runnings);
		return r;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "os_mep_running";
	}

}
