/*
 * Wraps a DCOM access start record and its protocol response-receive record in one event. It
 * returns them as its entities, start first, and reports the symbol dcom_access_protocol.
 */
package com.ibm.ddf.norvovan.access.events;

import com.ibm.ddf.norvovan.access.records.ProtocolRespRcvRecord;
import com.ibm.ddf.norvovan.access.records.dcom.DCOMAccessStartRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class DCOMAccessEvent extends Event {
	/*
	 * The start record
	 */
	DCOMAccessStartRecord start;
	
	ProtocolRespRcvRecord respRcv;
	
	public DCOMAccessEvent(DCOMAccessStartRecord start, ProtocolRespRcvRecord respRcv) {
		this.start = start;
		this.respRcv = respRcv;
        // Joins result before AccessInfo, the opposite order to the CAS and CIM events.
        joinAttributes("result");
		joinAttributes("AccessInfo");
	}
	
	public void accept(EventVisitor visitor) {
		// The static type of this selects the visitor overload for DCOMAccessEvent.
		visitor.visit(this);
	}

	@Override
	public List<Entity> getEntities() {
		LinkedList<Entity> ret = new LinkedList<Entity>();
		ret.add(start);
		ret.add(respRcv);
		return ret;
	}
	
	@Override
	public String getSymbol() {
		return "dcom_access_protocol";
	}
}
