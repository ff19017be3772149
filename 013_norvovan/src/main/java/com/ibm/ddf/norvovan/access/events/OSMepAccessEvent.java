/*
 * Assembles an OS MEP access from a start record, optional running and receive-all-response parts,
 * and an end record. getEntities lists them in that order and skips absent parts. Only the
 * four-argument constructor joins the AccessInfo attribute.
 */
package com.ibm.ddf.norvovan.access.events;

import com.ibm.ddf.norvovan.access.records.OSMepAccessEndRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessRcvAllRspRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessStartRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class OSMepAccessEvent extends Event {
	OSMepAccessStartRecord start;
	OSMepRunningReqAccessEvent running = null;
	OSMepAccessRcvAllRspRecord rcvAllRep = null;
	OSMepAccessEndRecord end;
	
	
	public OSMepAccessEvent(OSMepAccessStartRecord start, OSMepRunningReqAccessEvent running, OSMepAccessRcvAllRspRecord rcvAllRep, OSMepAccessEndRecord end)
	{
		this.start = start;
		this.running = running;
		this.rcvAllRep = rcvAllRep;
		this.end = end;
		
		joinAttribute("AccessInfo");
		
	}


	/**
	 * Leaves running and rcvAllRep null and joins no attribute, so getEntities yields just start
	 * and end.
	 */
	public OSMepAccessEvent(OSMepAccessStartRecord start,
			OSMepAccessEndRecord end) {
		this.start = start;
		this.end = end;
	}


	@Override
	public String getSymbol() {
		return "os_mep_access";
	}


	@Override
	public List<Entity> getEntities() {
		LinkedList<Entity> r = new LinkedList<Entity>();
		r.add(start);
		// Start and end are added even if null. Example: with all four parts set the list is
		// start, running, rcvAllRep, end.
		if (running != null) r.add(running);
		if (rcvAllRep != null) r.add(rcvAllRep);
		r.add(end);
		return r;
	}


	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

}
