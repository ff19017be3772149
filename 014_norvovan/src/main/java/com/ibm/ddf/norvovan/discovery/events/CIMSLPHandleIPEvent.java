/*
 * Records the outcome of trying to reach one IP address over SLP, in one of two shapes: a start
 * record plus a connect-success record, or a start record plus a connect-failure record and a
 * not-reachable record. The constructor used fixes an SLPHandleSingleIPResultBean, returned by
 * getResult and also set as the "slp-ip-result" attribute. CIMSLPResponseEvent combines these
 * per-IP results into one response outcome.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPHandleSingleIPResultBean.SLPHandleSingleIPResult;
import com.ibm.ddf.norvovan.discovery.records.CIMNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMStartCreateIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.SLPAbleToConnetRecord;
import com.ibm.ddf.norvovan.discovery.records.SLPUnableToConnectRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

  public class CIMSLPHandleIPEvent extends Event
  {
    public CIMSLPHandleIPEvent(CIMStartCreateIPProtRecord cimStartCreateIPProtRecord,
                            SLPAbleToConnetRecord slpAbleToConnetRecord  )
    {
        this.cimStartCreateIPProtRecord  = cimStartCreateIPProtRecord;
        this.slpAbleToConnetRecord = slpAbleToConnetRecord;
        slpIPResultBean =
                new SLPHandleSingleIPResultBean(SLPHandleSingleIPResult.OK);
        setAttribute(new Attribute("slp-ip-result",
                    SLPHandleSingleIPResult.OK.toString()));
    }
    /**
     * Failure path: the port is read from slpUnableToConnectRecord, so that record must be
     * non-null; the bean keeps the port so the aggregated SLP result can report it.
     */
    public CIMSLPHandleIPEvent(CIMStartCreateIPProtRecord cimStartCreateIPProtRecord,
                                  SLPUnableToConnectRecord slpUnableToConnectRecord,
                                  CIMNotReachableRecord cimNotReachableRecord    )
    {
        this.cimStartCreateIPProtRecord  = cimStartCreateIPProtRecord;
        this.slpUnableToConnectRecord     = slpUnableToConnectRecord;
        this.cimNotReachableRecord = cimNotReachableRecord;
        slpIPResultBean =
                new SLPHandleSingleIPResultBean(
                SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT,
                slpUnableToConnectRecord.getPort());
        setAttribute(new Attribute("slp-ip-result",
                    SLPHandleSingleIPResult.NOT_CREATED_ERROR_CONNECT.toString()));
    }
     /**
      * Lists the start record, then either the success record or the failure pair; which branch
      * runs follows from the constructor used, because each constructor leaves the other path's
      * fields null.
      */
     public List<Entity> getEntities()
    {
      List<Entity> entities  = new LinkedList<Entity>();
      entities.add(this.cimStartCreateIPProtRecord);
      if (null != this.slpAbleToConnetRecord)
        entities.add(this.slpAbleToConnetRecord);
      if (null != this.slpUnableToConnectRecord)
      {
          entities.add(this.slpUnableToConnectRecord);
           // cimNotReachableRecord is added whenever the failure record is present, since the
           // failure constructor sets both.
           entities.add(this.cimNotReachableRecord);
      }
      return entities;

    }

    public void accept(EventVisitor visitor) {
      visitor.visit(this);
    }

    public String getSymbol() {
      return "cim_slp_handle_ip";
    }

    /**
     * Never null, because both constructors assign the bean.
     */
    public SLPHandleSingleIPResultBean getResult()
    {
        return slpIPResultBean;
    }

    SLPHandleSingleIPResultBean slpIPResultBean;

    CIMStartCreateIPProtRecord cimStartCreateIPProtRecord;
    SLPAbleToConnetRecord slpAbleToConnetRecord = null;
    SLPUnableToConnectRecord slpUnableToConnectRecord = null;
    CIMNotReachableRecord cimNotReachableRecord = null;


  }
