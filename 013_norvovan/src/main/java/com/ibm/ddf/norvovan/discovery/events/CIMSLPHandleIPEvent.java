/*
 * Records how one IP address found through SLP was handled. The IP record is paired with either a
 * relationship record, which gives the outcome OK, or a not-reachable record, which gives
 * NOT_CREATED_ERROR_CONNECT. Each constructor fixes the result bean and the "slp-ip-result"
 * attribute at once, and getEntities and getResult read that state back. Unlike the discovery
 * events, the class extends Event directly and never calls joinAttributes.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean.SLPHandleSingleIPResult;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMCreatingIPPE;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMCreatingOSHostsIPRel;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMNotReachableRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class CIMSLPHandleIPEvent extends Event {
	SLPHandleSingleIPResultBean slpIPResultBean;
	SLPCIMCreatingIPPE creatingIPPE;
	SLPCIMCreatingOSHostsIPRel createRel = null;
	SLPCIMNotReachableRecord notReachable = null;

	/**
	 * createRel is stored as given. A null createRel still yields OK but drops out of getEntities.
	 */
	public CIMSLPHandleIPEvent(SLPCIMCreatingIPPE creatingIPPE,
			SLPCIMCreatingOSHostsIPRel createRel) {
		this.creatingIPPE = creatingIPPE;
		this.createRel = createRel;
		slpIPResultBean = new SLPHandleSingleIPResultBean(
				SLPHandleSingleIPResult.OK);
		setAttribute(new Attribute("slp-ip-result", SLPHandleSingleIPResult.OK
				.toString()));
	}

	public CIMSLPHandleIPEvent(SLPCIMCreatingIPPE creatingIPPE,
			SLPCIMNotReachableRecord notReachable) {
		this.creatingIPPE = creatingIPPE;
		this.notReachable = notReachable;
		// The port is read from notReachable, so notReachable must be non-null here.
		slpIPResultBean = new SLPHandleSingleIPResultBean(
				SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT, notReachable.getPort());
		setAttribute(new Attribute("slp-ip-result",
				SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT.toString()));
	}

	@Override
	public List<Entity> getEntities() {
		// creatingIPPE always comes first, followed by whichever outcome record is set.
		List<Entity> entities = new LinkedList<Entity>();
		entities.add(creatingIPPE);
		if (createRel != null)
			entities.add(createRel);
		if (notReachable != null)
			entities.add(notReachable);
		return entities;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "cim_slp_handle_ip";
	}

	public SLPHandleSingleIPResultBean getResult() {
		return slpIPResultBean;
	}
}
