/*
 * Wraps a CIM access start record and its protocol response-receive record in one event. It
 * returns them as its entities in that order and reports the symbol cim_access_protocol.
 */
package com.ibm.ddf.norvovan.access.events;

import com.ibm.ddf.norvovan.access.records.ProtocolRespRcvRecord;
import com.ibm.ddf.norvovan.access.records.cim.CIMAccessStartRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class CIMAccessEvent extends Event {
	CIMAccessStartRecord start;
	ProtocolRespRcvRecord respRcv;
	
	public CIMAccessEvent(CIMAccessStartRecord start, ProtocolRespRcvRecord respRcv)
	{
		this.start = start;
		this.respRcv = respRcv;
		joinAttributes("AccessInfo");
        joinAttributes("result");
	}
	
	public void accept(EventVisitor visitor) {
		// Java picks the visit overload from the static type of this, so this override passes the
		// visitor a CIMAccessEvent rather than a plain Event.
		visitor.visit(this);
	}

	@Override
	public List<Entity> getEntities() {
		LinkedList<Entity> entities = new LinkedList<Entity>();
		entities.add(start);
		entities.add(respRcv);
		return entities;
	}
	
	@Override
	public String getSymbol() {
		return "cim_access_protocol";
	}
}
