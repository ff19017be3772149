/*
 * Groups the per-IP SLP handling events of one SLP response and reduces them to a single response
 * outcome. The list starts with the event passed to the constructor and grows through add.
 * getEntities exposes the same events as entities, while getResult folds their per-IP results into
 * an SLPResponseResultBean, which CIMDiscoveryEvent maps to its discovery outcome.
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

public class CIMSLPResponseEvent extends Event
{

  public CIMSLPResponseEvent(CIMSLPHandleIPEvent cimSLPHandleIPEvent)
  {
    this.cimSLPHandleIPEvents = new LinkedList<CIMSLPHandleIPEvent>();
    cimSLPHandleIPEvents.add(cimSLPHandleIPEvent);

  }
  public void add(CIMSLPHandleIPEvent cimSLPHandleIPEvent)
  {
        cimSLPHandleIPEvents.add(cimSLPHandleIPEvent);
  }
   public List<Entity> getEntities()
  {
    // A fresh list on each call, so callers that change it do not alter the stored events.
    List<Entity> entities = new LinkedList<Entity>();
     entities.addAll(cimSLPHandleIPEvents);
    return entities;
  }

  public void accept(EventVisitor visitor) {
    visitor.visit(this);
  }

  public String getSymbol() {
    return "cim_slp_response";
  }

  public SLPResponseResultBean getResult() throws DDFNorvoVanException
  {
    SLPResponseResultBean result = null;
    if (cimSLPHandleIPEvents == null || cimSLPHandleIPEvents.size() == 0)
    {
      throw new DDFNorvoVanException("*** No SLP IP Events found  ***");
    }
    SLPHandleSingleIPResultBean ipResBean = null;
    // Any OK ends the scan with RESPONSE_OK; otherwise each recognised failure overwrites result,
    // so the last one wins. For example, [connect error, unknown error] gives
    // RESPONSE_ERROR_UNKNOWN_ERROR, while [connect error, OK] gives RESPONSE_OK.
    for (CIMSLPHandleIPEvent ipEvent : cimSLPHandleIPEvents)
    {
      ipResBean = ipEvent.getResult();
      if (ipResBean.getRC() == SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.OK)
      {
        //if we have at least one set to OK -> result OK
        result =
          new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_OK);
        break;
      }
      else if (ipResBean.getRC() == SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT)
      {
        result =
          new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_ERROR_CONNECT_ERROR,
                                     ipResBean.getPort());

      }
      else if (ipResBean.getRC() == SLPHandleSingleIPResultBean.SLPHandleSingleIPResult.NOT_CREATED_ERROR_UNKNOWN)
      {
         result =
          new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR);

      }
  
    }
    // No event carried a recognised code, so the outcome defaults to an unknown error.
    if (result == null)
    {
       result =
          new SLPResponseResultBean(SLPResponseResultBean.SLPResponseResult.RESPONSE_ERROR_UNKNOWN_ERROR);
    }
    return result;
  }

  List<CIMSLPHandleIPEvent> cimSLPHandleIPEvents;

}
