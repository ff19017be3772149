/*
 * Records how one IP address from an SLP response was handled and turns that into a single-IP
 * result. One constructor covers success, where a creating-IP-protocol record follows the start
 * record. The other covers a failed connection, where unable-to-connect and not-reachable records
 * follow it. Both set the result bean and store its name in the "slp-ip-result" attribute, and
 * CASSLPResponseEvent later reads the bean through getResult.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean;
import com.ibm.ddf.norvovan.discovery.records.CASCreatingIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.CASNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.CASStartCreateIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.SLPUnableToConnectRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class CASSLPHandleIPEvent extends Event {
	
	SLPHandleSingleIPResultBean slpIPResultBean;

    CASStartCreateIPProtRecord casStartCreateIPProtRecord;
    CASCreatingIPProtRecord casCreatingIPProtRecord = null;
    
    SLPUnableToConnectRecord slpUnableToConnectRecord = null;
    CASNotReachableRecord casNotReachableRecord = null;
	
	/**
	 * Success path: the result is OK and no port is recorded.
	 */
	public CASSLPHandleIPEvent(CASStartCreateIPProtRecord casStartCreateIPProtRecord, CASCreatingIPProtRecord casCreatingIPProtRecord) {
		
		this.casStartCreateIPProtRecord = casStartCreateIPProtRecord;
		this.casCreatingIPProtRecord = casCreatingIPProtRecord;
		
		this.slpIPResultBean = new SLPHandleSingleIPResultBean(SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.OK);
		this.setAttribute(new Attribute("slp-ip-result", SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.OK.toString()));
	}
	
	public CASSLPHandleIPEvent(CASStartCreateIPProtRecord casStartCreateIPProtRecord, SLPUnableToConnectRecord slpUnableToConnectRecord, CASNotReachableRecord casNotReachableRecord) {
		
		this.casStartCreateIPProtRecord = casStartCreateIPProtRecord;
		this.slpUnableToConnectRecord = slpUnableToConnectRecord;
		this.casNotReachableRecord = casNotReachableRecord;
		
		// The port is read from the unable-to-connect record, so that argument must not be null.
		// The port is later passed up into the connect-error response result.
		this.slpIPResultBean = new SLPHandleSingleIPResultBean(SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT, slpUnableToConnectRecord.getPort());
		this.setAttribute(new Attribute("slp-ip-result", SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT.toString()));
	}

	@Override
	public List<Entity> getEntities() {
		List<Entity> entities = new LinkedList<Entity>();
		entities.add(casStartCreateIPProtRecord);
		if(casCreatingIPProtRecord != null){
			entities.add(casCreatingIPProtRecord);
		}
		// Only the second constructor sets both failure records, so one check covers both and
		// keeps the order [start, unable-to-connect, not-reachable].
		if(slpUnableToConnectRecord != null) {
			entities.add(slpUnableToConnectRecord);
			entities.add(casNotReachableRecord);
		}
		return entities;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "cas_slp_handle_ip";
	}
	
	public SLPHandleSingleIPResultBean getResult() {
		return this.slpIPResultBean;
	}
	

}
