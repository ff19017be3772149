/*
 * Collects the per-IP handling events of one SLP response and reduces them to a single response
 * result. The list starts with the constructor's event and grows through add. getEntities returns
 * the events in insertion order, and CASDiscoveryEvent calls getResult to choose its outcome.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.DDFNorvoVanException;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class CASSLPResponseEvent extends Event{
	
	List<CASSLPHandleIPEvent> casSLPHandleIPEvents;
	
	public CASSLPResponseEvent(CASSLPHandleIPEvent casSLPHandleIPEvent) {
		this.casSLPHandleIPEvents = new LinkedList<CASSLPHandleIPEvent>();
		this.casSLPHandleIPEvents.add(casSLPHandleIPEvent);
	}
	
	public void add(CASSLPHandleIPEvent casSLPHandleIPEvent) {
		this.casSLPHandleIPEvents.add(casSLPHandleIPEvent);
	}
	
	@Override
	public List<Entity> getEntities() {	
		List<Entity> entities = new LinkedList<Entity>();
		entities.addAll(casSLPHandleIPEvents);
		return entities;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "cas_slp_response";
	}

	/**
	 * An OK event wins at once and stops the scan. Otherwise the last connect error or unknown
	 * error seen decides, and other codes are skipped. For [connect error on port p, OK] the
	 * result is RESPONSE_OK; for [connect error on port p, unknown error] it is
	 * RESPONSE_ERROR_UNKNOWN_ERROR; with no matching code it falls back to unknown error.
	 */
	public SLPResponseResultBean getResult() throws DDFNorvoVanException {
		SLPResponseResultBean result = null;
		if(this.casSLPHandleIPEvents == null || this.casSLPHandleIPEvents.size() == 0) {
			throw new DDFNorvoVanException("*** No SLP IP Events found  ***");
		}
		
		for(CASSLPHandleIPEvent ipEvent: this.casSLPHandleIPEvents) {
			
			SLPHandleSingleIPResultBean ipResBean = ipEvent.getResult();
			if(ipResBean.getRC() == SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.OK) {
				result = new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_OK); 
				break;
			} else if (ipResBean.getRC() == SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT) {
				// The port is kept so CASDiscoveryEvent can report it with the agent connection
				// error.
				result = new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_ERROR_CONNECT_ERROR, ipResBean.getPort());
			} else if(ipResBean.getRC() == SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.NOT_CREATED_ERROR_UNKNOWN) {
				result =  new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR);
			}
		}
		
		if (result == null) {
			result = new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR);
		}
		return result;
	}

}
