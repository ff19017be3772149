/*
 * Groups the per-address CAS handling events for one SLP response and folds their outcomes into a
 * single response result. The constructor records the port from the service attributes record and
 * the first address event, and add appends further events in order. getResult walks that list. Any
 * OK outcome wins outright; otherwise the last connection or unknown failure seen decides. A
 * connection failure reports the port captured at construction.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.DDFNorvoVanException;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean.SLPHandleSingleIPResult;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean.SLPResponseResult;
import com.ibm.ddf.norvovan.discovery.records.cas.CASServiceAttributesRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

/**
 * CASCreateMEPsEvent
 */
public class CASCreateMEPsEvent extends Event {
  // This CASServiceAttributesRecord is only for the port
  List<CASSLPHandleIPEvent> casSLPHandleIPEvents = new LinkedList<CASSLPHandleIPEvent>();
  
  /**
   * Taken once from the attributes record in the constructor. Later add calls do not change it,
   * and getResult attaches it to connection-error results.
   */
  String casPort;
  
  public CASCreateMEPsEvent(CASServiceAttributesRecord attr,
      CASSLPHandleIPEvent casSLPHandleIPEvent) {
    this.casPort = attr.getPort();
    
    this.casSLPHandleIPEvents.add(casSLPHandleIPEvent);
  }
  
  public void add(CASSLPHandleIPEvent casSLPHandleIPEvent) {
    this.casSLPHandleIPEvents.add(casSLPHandleIPEvent);
  }

  /**
   * Builds a new list holding the same event objects, so callers can modify it without altering
   * the internal list.
   */
  public List<Entity> getEntities() {
    List<Entity> entities = new LinkedList<Entity>();
    
    entities.addAll(this.casSLPHandleIPEvents);
      
    return entities;
  }

  public void accept(EventVisitor visitor) {
    visitor.visit(this);
  }

  public String getSymbol() {
    return "cas_create_meps";
  }
  
  public SLPResponseResultBean getResult() throws DDFNorvoVanException {
    SLPResponseResultBean result = null;
    
    if(this.casSLPHandleIPEvents == null || this.casSLPHandleIPEvents.size() == 0)
      throw new DDFNorvoVanException("*** No SLP IP Events found  ***");
    
    // Later matches overwrite earlier ones unless OK breaks the loop. For example, outcomes
    // [connect error, unknown error] end as unknown error, while [connect error, OK] end as OK.
    for(CASSLPHandleIPEvent ipEvent : this.casSLPHandleIPEvents) {
      SLPHandleSingleIPResultBean ipResBean = ipEvent.getResult();
      
      if(ipResBean.getRC() == SLPHandleSingleIPResult.OK) {
        result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_OK);
        break;
      } else if(ipResBean.getRC() == SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT) {
        result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_ERROR_CONNECT_ERROR, this.casPort);
      } else if(ipResBean.getRC() == SLPHandleSingleIPResult.NOT_CREATED_ERROR_UNKNOWN) {
        result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR);
      }
    }
    
    // Reached when no address outcome carries any of the three checked codes.
    if(result == null)
      result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR);
    
    return result;
  }

}
