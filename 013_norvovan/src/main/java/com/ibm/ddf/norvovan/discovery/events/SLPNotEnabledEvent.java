/*
 * Groups the records produced when SLP discovery is not enabled: a locate-start record plus the
 * CAS and CIM not-submitting records. No result attribute or bean is set. The constructors only
 * store the records and call joinAttributes("ip-address").
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.discovery.records.slp.SLPCASNotSubmittingRunnable;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMNotSubmittingRunnable;
import com.ibm.ddf.norvovan.discovery.records.slp.twg.SLPStartLocateDummyService;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.EventVisitor;

public class SLPNotEnabledEvent extends DiscoveryEvent {
	
	SLPStartLocateDummyService startLocate = null;
	SLPCASNotSubmittingRunnable casNotSubmit = null;
	SLPCIMNotSubmittingRunnable cimNotSubmit = null;
	
	public SLPNotEnabledEvent(SLPStartLocateDummyService startLocate,
			SLPCASNotSubmittingRunnable casNotSubmit, SLPCIMNotSubmittingRunnable cimNotSubmit) {
		this.startLocate = startLocate;
		this.casNotSubmit = casNotSubmit;
		this.cimNotSubmit = cimNotSubmit;
		joinAttributes("ip-address");
	} 
	
	/**
	 * This fills the same fields as the other constructor with the CAS and CIM parameters swapped,
	 * so either argument order compiles.
	 */
	public SLPNotEnabledEvent(SLPStartLocateDummyService startLocate,
			SLPCIMNotSubmittingRunnable cimNotSubmit, SLPCASNotSubmittingRunnable casNotSubmit) {
		this.startLocate = startLocate;
		this.cimNotSubmit = cimNotSubmit;
		this.casNotSubmit = casNotSubmit;
		joinAttributes("ip-address");
	} 
	
	@Override
	public String getSymbol() {
		return "slpnotenabled_discovery";
	}

	@Override
	public List<Entity> getEntities() {
		// Every field is null-checked, including startLocate, so the list is empty when all three
		// are null. The order is startLocate, then CAS, then CIM.
		LinkedList<Entity> entities = new LinkedList<Entity>();
 if (startLocate !=null) entities.add(startLocate);	
 if (casNotSubmit != null) entities.add(casNotSubmit);	
 if (cimNotSubmit != null) entities.add(cimNotSubmit);
		return entities;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}
	

}
