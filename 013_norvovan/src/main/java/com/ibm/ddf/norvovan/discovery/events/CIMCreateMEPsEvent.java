/*
 * Combines the per-address CIM handling events for one SLP response into one response result, with
 * a separate no-WBEM case. One constructor takes a no-WBEM record, the other a first address
 * event, and add appends more. getResult returns the no-WBEM error whenever that record is
 * present. Otherwise it applies the same rule as the CAS variant, except that a connection failure
 * carries the port reported by the address event itself.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.DDFNorvoVanException;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean.SLPHandleSingleIPResult;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean.SLPResponseResult;
import com.ibm.ddf.norvovan.discovery.records.slp.wbem.SLPCIMNoWbem;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

/**
 * CIMCreateMEPsEvent
 */
public class CIMCreateMEPsEvent extends Event {
  List<CIMSLPHandleIPEvent> cimSLPHandleIPEvents = new LinkedList<CIMSLPHandleIPEvent>();
  
  /**
   * When set, it decides getResult regardless of any address events added.
   */
  SLPCIMNoWbem noWbem = null;
  
  public CIMCreateMEPsEvent(SLPCIMNoWbem noWbem) {
    this.noWbem = noWbem;
  }
  
  public CIMCreateMEPsEvent(CIMSLPHandleIPEvent cimSLPHandleIPEvent) {
    this.cimSLPHandleIPEvents.add(cimSLPHandleIPEvent);
  }
  
  public void add(CIMSLPHandleIPEvent cimSLPHandleIPEvent) {
    this.cimSLPHandleIPEvents.add(cimSLPHandleIPEvent);
  }

  public List<Entity> getEntities() {
    List<Entity> entities = new LinkedList<Entity>();
    
    // If a no-WBEM event also received address events through add, both appear, with the no-WBEM
    // record first.
    if(this.noWbem != null)
      entities.add(this.noWbem);
    
    entities.addAll(this.cimSLPHandleIPEvents);
      
    return entities;
  }

  public void accept(EventVisitor visitor) {
    visitor.visit(this);
  }

  public String getSymbol() {
    return "cim_create_meps";
  }
  
  public SLPResponseResultBean getResult() throws DDFNorvoVanException {
    SLPResponseResultBean result = null;
    
    if(this.noWbem != null)
      result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_ERROR_NO_WBEM);
    else {
      // Only reached without a no-WBEM record, so an empty list throws only on that path.
      if(this.cimSLPHandleIPEvents == null || this.cimSLPHandleIPEvents.size() == 0)
        throw new DDFNorvoVanException("*** No SLP IP Events found  ***");
      
      for(CIMSLPHandleIPEvent ipEvent : this.cimSLPHandleIPEvents) {
        SLPHandleSingleIPResultBean ipResBean = ipEvent.getResult();
        
        if(ipResBean.getRC() == SLPHandleSingleIPResult.OK) {
          result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_OK);
          break;
        } else if(ipResBean.getRC() == SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT) {
          // Unlike the CAS variant, the port comes from this address's own result bean.
          result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_ERROR_CONNECT_ERROR, ipResBean.getPort());
        } else if(ipResBean.getRC() == SLPHandleSingleIPResult.NOT_CREATED_ERROR_UNKNOWN) {
          result = new SLPResponseResultBean(SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR);
        }
      }
    }
    
    // Falls back to unknown error when no address outcome matched any of the three codes checked
    // above.
    return result == null ? new SLPResponseResultBean(SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR) : result;
  }

}
