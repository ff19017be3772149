/*
 * Represents one CIM discovery run as an event built from the records that run produced, with one
 * constructor per outcome path: an SLP response alone, a response followed by a collection update
 * with or without an update error, or no response. Each constructor stores the records it receives
 * and fixes the outcome as a CIMDiscoveryResultBean, which getResult returns. It also sets that
 * outcome as a string attribute under CIM_DISCOVERY_RESULT, then calls joinAttributes with the
 * single key "ip-address". getEntities returns the records in a fixed order, skipping the optional
 * ones that were not supplied.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.DDFNorvoVanException;
import com.ibm.ddf.norvovan.common.discovery.CASDiscoveryResultBean;
import com.ibm.ddf.norvovan.common.discovery.CIMDiscoveryResultBean;
import com.ibm.ddf.norvovan.common.discovery.CIMDiscoveryResultBean.CIMDiscoveryResult;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoverySLPResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryUpdateErrorRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

public class CIMDiscoveryEvent extends DiscoveryEvent
{
  /**
   * Response-only path: here the outcome is not fixed but derived from the aggregated result of
   * slpRspEvt, so slpRspEvt must be non-null. For example, if every IP event in it failed to
   * connect, its result is RESPONSE_ERROR_CONNECT_ERROR, which the switch maps to
   * SLP_RSP_RCV_AGENT_CONN_ERR together with that result's port.
   */
  public CIMDiscoveryEvent(CIMDiscoveryStartRecord start,
                           CIMDiscoverySLPResponseRcvRecord rspRcv,
                           CIMSLPResponseEvent slpRspEvt,
                           CIMDiscoveryEndRecord end)
  {
    this.start    = start;
    this.rspRcv   = rspRcv;
    this.slpRspEvt = slpRspEvt;
    this.end = end;

    SLPResponseResultBean slpRspResultBean = null;
    try
    {
      slpRspResultBean = slpRspEvt.getResult();
      // An RC that matches none of the cases leaves discoveryResultBean null and sets no result
      // attribute.
      switch (slpRspResultBean.getRC())
      {
        case RESPONSE_OK:
            discoveryResultBean =
                new CIMDiscoveryResultBean(
                        CIMDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED);
            setAttribute(new Attribute(
                    CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CIMDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED.toString()));
            break;
        // A missing UID and a missing port both count as a failed validation of the response.
        case RESPONSE_ERROR_MISSING_UID_ERROR:
        case RESPONSE_ERROR_MISSING_PORT_ERROR:
            discoveryResultBean =
                new CIMDiscoveryResultBean(
                        CIMDiscoveryResult.SLP_RSP_RCV_VAL_FAILED);
            setAttribute(new Attribute(
                    CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CIMDiscoveryResult.SLP_RSP_RCV_VAL_FAILED.toString()));
            break;
        case RESPONSE_ERROR_CONNECT_ERROR:
            // Only the connection-error outcome carries a port, taken from the aggregated SLP
            // result.
            discoveryResultBean =
                new CIMDiscoveryResultBean(
                        CIMDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR,
                        slpRspResultBean.getPort());
            setAttribute(new Attribute(
                    CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CIMDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR.toString()));
            break;
        case RESPONSE_ERROR_UNKNOWN_ERROR:
            discoveryResultBean =
                new CIMDiscoveryResultBean(CIMDiscoveryResult.UNKOWN);
            setAttribute(new Attribute(
                    CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CIMDiscoveryResult.UNKOWN.toString()));
            break;
      }
    } catch (DDFNorvoVanException e)
    {
        //should not happen
      System.err.println("*** Error when retrieving SLP Response Result: " +
                         e.getLocalizedMessage());
      // Reached when slpRspEvt holds no IP events; the outcome then falls back to UNKOWN, the same
      // as an unknown-error RC, so construction still completes.
      discoveryResultBean =
                new CIMDiscoveryResultBean(CIMDiscoveryResult.UNKOWN);
      setAttribute(new Attribute(
                    CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CIMDiscoveryResult.UNKOWN.toString()));
    }
    // Every constructor ends with this call, after the result attribute has been set.
    joinAttributes(new String[]{"ip-address"});
  }
  /**
   * Path with both an update and an update error: the outcome is fixed at SLP_RSP_RCV_NO_PERSISTED
   * without reading slpRspEvt, which is stored only so getEntities can list it.
   */
  public CIMDiscoveryEvent(CIMDiscoveryStartRecord start,
                           CIMDiscoverySLPResponseRcvRecord rspRcv,
                           CIMSLPResponseEvent slpRspEvt,
                           CIMDiscoveryUpdateCollectionRecord update,
                           CIMDiscoveryUpdateErrorRecord updateErr,
                           CIMDiscoveryEndRecord end)
  {
    this.start                = start;
    this.rspRcv               = rspRcv;
    this.slpRspEvt            = slpRspEvt;
    this.update               = update;
    this.updateErr            = updateErr;
    this.end = end;
    discoveryResultBean =
                new CIMDiscoveryResultBean(CIMDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED);
    setAttribute(new Attribute(
                    CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CIMDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED.toString()));
    joinAttributes(new String[]{"ip-address"});
  }
  /**
   * Path with an update and no update error: the outcome is fixed at OK, again without reading
   * slpRspEvt.
   */
  public CIMDiscoveryEvent(CIMDiscoveryStartRecord start,
                           CIMDiscoverySLPResponseRcvRecord rspRcv,
                           CIMSLPResponseEvent slpRspEvt,
                           CIMDiscoveryUpdateCollectionRecord update,
                           CIMDiscoveryEndRecord end)
  {
    this.start                = start;
    this.rspRcv               = rspRcv;
    this.slpRspEvt            = slpRspEvt;
    this.update               = update;
    this.end = end;
    discoveryResultBean =
                new CIMDiscoveryResultBean(CIMDiscoveryResult.OK);
    setAttribute(new Attribute(
                    CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CIMDiscoveryResult.OK.toString()));
    joinAttributes(new String[]{"ip-address"});
  }
  /**
   * No-response path: only start, noRsp and end are set, so getEntities returns exactly these
   * three.
   */
  public CIMDiscoveryEvent(CIMDiscoveryStartRecord start,
                           CIMDiscoveryNoResponseRecord noRsp,
                           CIMDiscoveryEndRecord end)
  {
    this.start                = start;
    this.noRsp                = noRsp;
    this.end                  = end;
    discoveryResultBean =
                new CIMDiscoveryResultBean(
                    CIMDiscoveryResultBean.CIMDiscoveryResult.SLP_NO_RSP);
    setAttribute(new Attribute(CIMDiscoveryResultBean.CIM_DISCOVERY_RESULT,
                    CASDiscoveryResultBean.CASDiscoveryResult.SLP_NO_RSP.toString()));
    joinAttributes(new String[]{"ip-address"});
  }
  public String getSymbol() {
      return "cim_discovery";
  }

  /**
   * Builds a new list on each call, ordered start, rspRcv, slpRspEvt, noRsp, update, updateErr,
   * end, and skips the optional records that are null.
   */
  public List<Entity> getEntities()
  {
    LinkedList<Entity> entities = new LinkedList<Entity>();
    // start and end are added unconditionally, since every constructor assigns them.
    entities.add(start);
    if (rspRcv != null)
      entities.add(rspRcv);
    if (slpRspEvt != null)
      entities.add(slpRspEvt);
    if (noRsp != null)
      entities.add(noRsp);
    if (update != null)
      entities.add(update);
    if (updateErr != null)
      entities.add(updateErr);
    entities.add(end);
    return entities;
  }

  /**
   * Passes this with its own static type, so overload resolution picks the most specific visit
   * that EventVisitor declares for this class.
   */
  public void accept(EventVisitor visitor)
  {
    visitor.visit(this);
  }

  /**
   * Returns the bean fixed by the constructor; it is null only when the response-only constructor
   * met an RC with no matching case.
   */
  public CIMDiscoveryResultBean getResult()
    {
      return this.discoveryResultBean;
    }

  CIMDiscoveryResultBean discoveryResultBean =
          null;
  /**
   * start and end are set by every constructor; the fields initialised to null stay null unless
   * the chosen constructor receives them.
   */
  CIMDiscoveryStartRecord start;
  CIMDiscoverySLPResponseRcvRecord rspRcv =
          null;
  CIMSLPResponseEvent slpRspEvt =
          null;
  CIMDiscoveryNoResponseRecord noRsp =
          null;
  
  CIMDiscoveryUpdateCollectionRecord update =
          null;
  CIMDiscoveryUpdateErrorRecord updateErr =
          null;

  CIMDiscoveryEndRecord end;
}
