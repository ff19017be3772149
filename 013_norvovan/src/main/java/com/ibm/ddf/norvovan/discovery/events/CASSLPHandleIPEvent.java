/*
 * Records how one address was handled while creating a CAS IP protocol endpoint, and fixes that
 * outcome at construction. One constructor pairs the start record with a creating record and
 * yields OK. The other pairs it with a not-reachable record and yields a connection error. The
 * outcome is stored both as a result bean and as the slp-ip-result attribute, and
 * CASCreateMEPsEvent reads it through getResult when combining addresses.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean.SLPHandleSingleIPResult;
import com.ibm.ddf.norvovan.discovery.records.cas.CASCreatingIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASStartCreateIPProtRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

/**
 * CASSLPHandleIPEvent
 */
public class CASSLPHandleIPEvent extends Event {
  /**
   * Built without a port, so CAS connection-error results take their port from CASCreateMEPsEvent
   * instead.
   */
  SLPHandleSingleIPResultBean slpIPResultBean;
  
  CASStartCreateIPProtRecord startCreateIPPE;
  
  CASCreatingIPProtRecord creatingIPPE = null;
  
  CASNotReachableRecord notReachable = null;
  
  public CASSLPHandleIPEvent(CASStartCreateIPProtRecord startCreateIPPE, 
      CASCreatingIPProtRecord creatingIPPE) {
    this.startCreateIPPE = startCreateIPPE;
    this.creatingIPPE = creatingIPPE;
    
    this.slpIPResultBean = 
      new SLPHandleSingleIPResultBean(SLPHandleSingleIPResult.OK);
    
    // Add attribute
    this.setAttribute(new Attribute("slp-ip-result", SLPHandleSingleIPResult.OK.toString()));
  }
  
  public CASSLPHandleIPEvent(CASStartCreateIPProtRecord startCreateIPPE,
      CASNotReachableRecord notReachable) {
    this.startCreateIPPE = startCreateIPPE;
    this.notReachable = notReachable;
    
    this.slpIPResultBean = 
      new SLPHandleSingleIPResultBean(SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT);
    
    // Add attribute
    this.setAttribute(new Attribute("slp-ip-result", SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT.toString()));
  }

  /**
   * The start record comes first, followed by whichever of the creating or not-reachable records
   * the chosen constructor set.
   */
  public List<Entity> getEntities() {
    List<Entity> entities = new LinkedList<Entity>();
    
    entities.add(this.startCreateIPPE);
    
    if(this.creatingIPPE != null)
      entities.add(this.creatingIPPE);
    
    if(this.notReachable != null)
      entities.add(this.notReachable);
      
    return entities;
  }

  public void accept(EventVisitor visitor) {
    visitor.visit(this);
  }
  
  public String getSymbol() {
    return "cas_slp_handle_ip";
  }
  
  public SLPHandleSingleIPResultBean getResult() {
    return this.slpIPResultBean;
  }

}
