/*
 * Summarises one CAS discovery run as a single event built from its recorded steps, and fixes its
 * outcome when it is constructed. Each constructor accepts one sequence of records: services
 * located with no resource update, services located with the collection deferred, services located
 * with the collection integrated, or no services located. The first derives its outcome from the
 * nested create-MEPs event's combined SLP result, while the others set a fixed outcome. Each
 * constructor stores the outcome bean, mirrors it as the cas-discovery-result attribute and then
 * calls joinAttributes for ip-address. getResult and getEntities only read that state afterwards.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.DDFNorvoVanException;
import com.ibm.ddf.norvovan.common.discovery.CASDiscoveryResultBean;
import com.ibm.ddf.norvovan.common.discovery.CASDiscoveryResultBean.CASDiscoveryResult;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CASDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CASExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CASIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.slp.CASSLPDiscoveryNoServicesLocated;
import com.ibm.ddf.norvovan.discovery.records.slp.CASSLPDiscoveryRunningQElement;
import com.ibm.ddf.norvovan.discovery.records.slp.CASSLPDiscoveryServicesLocated;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

/**
 * CASDiscoveryEvent
 */
public class CASDiscoveryEvent extends DiscoveryEvent {

  /**
   * Set by the constructors and returned unchanged by getResult. Its code is also copied into the
   * cas-discovery-result attribute.
   */
  CASDiscoveryResultBean discoveryResultBean = null;
  
  CASSLPDiscoveryRunningQElement start;
  
  CASSLPDiscoveryServicesLocated rspRcv = null;
  
  /**
   * Only the first constructor asks this nested event for an outcome. The other located-services
   * constructors just keep it for getEntities.
   */
  CASCreateMEPsEvent slpRspEvt = null;
  
  CASSLPDiscoveryNoServicesLocated noRsp = null;
  
  CASAddingResourceCollectionRecord update = null;
  
  CASDeferCommitResourceCollectionRecord defer = null;
  
  CASIntegratingCollectionRecord integrate = null;
  
  CASExecuteCompleteRecord end;
  
  /**
   * Path where services were located but no resource collection was added, so the outcome depends
   * on how the individual addresses were handled.
   */
  public CASDiscoveryEvent(CASSLPDiscoveryRunningQElement start, 
      CASSLPDiscoveryServicesLocated rspRcv,
      CASCreateMEPsEvent slpRspEvt, 
      CASExecuteCompleteRecord end) {
    this.start = start;
    this.rspRcv = rspRcv;
    this.slpRspEvt = slpRspEvt;
    this.end = end;
    
    try {
      // Throws when the nested event holds no address events. The catch below turns that into an
      // unknown outcome instead of failing construction.
      SLPResponseResultBean slpRspResultBean = this.slpRspEvt.getResult();
      
      switch(slpRspResultBean.getRC()) {
      case RESPONSE_OK:
        // SLP response received, but nothing was persisted
        this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED);
        // Add attribute
        this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED.toString()));
        break;
      case RESPONSE_ERROR_UNKNOWN_ERROR: 
        this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.UNKOWN);
        // Add attribute
        this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.UNKOWN.toString()));
        break;
      case RESPONSE_ERROR_CONNECT_ERROR: 
        // Only the connection-error outcome carries a port, which is taken from the combined SLP
        // result.
        this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR, slpRspResultBean.getPort());
        // Add attribute
        this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR.toString()));
        break;
      // Both missing-value codes collapse into the same validation-failed outcome.
      case RESPONSE_ERROR_MISSING_UID_ERROR:
      case RESPONSE_ERROR_MISSING_PORT_ERROR:
        this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.SLP_RSP_RCV_VAL_FAILED);
        // Add attribute
        this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.SLP_RSP_RCV_VAL_FAILED.toString()));
        break;
      }
    } catch (DDFNorvoVanException e) {
      // The error goes to standard error, and construction continues with an unknown outcome, so
      // this failure does not escape the constructor.
      System.err.println("*** Error when retrieving SLP Response Result: " + e.getLocalizedMessage());
      
      this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.UNKOWN);
      // Add attribute
      this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.UNKOWN.toString()));
    }
    
    this.joinAttributes(new String[] {"ip-address"});
  }

  /* 
   * DISCOVERY OK, with the resource collection deferred for commit
   */
  public CASDiscoveryEvent(CASSLPDiscoveryRunningQElement start, 
      CASSLPDiscoveryServicesLocated rspRcv,
      CASCreateMEPsEvent slpRspEvt, 
      CASAddingResourceCollectionRecord update,
      CASDeferCommitResourceCollectionRecord defer,
      CASExecuteCompleteRecord end) {
    this.start = start;
    this.rspRcv = rspRcv;
    this.slpRspEvt = slpRspEvt;
    
    this.update = update;
    this.defer = defer;
    
    this.end = end;
    
    // DISCOVERY OK
    this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.OK);
    // Add attribute
    this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.OK.toString()));
    
    this.joinAttributes(new String[] {"ip-address"});
  }
  
  /* 
   * DISCOVERY OK, with the resource collection integrated
   */
  public CASDiscoveryEvent(CASSLPDiscoveryRunningQElement start, 
      CASSLPDiscoveryServicesLocated rspRcv,
      CASCreateMEPsEvent slpRspEvt, 
      CASAddingResourceCollectionRecord update,
      CASIntegratingCollectionRecord integrate, 
      CASExecuteCompleteRecord end) {
    this.start = start;
    this.rspRcv = rspRcv;
    this.slpRspEvt = slpRspEvt;
    
    this.update = update;
    this.integrate = integrate;
    
    this.end = end;
    
    // DISCOVERY OK
    this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.OK);
    // Add attribute
    this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.OK.toString()));
    
    this.joinAttributes(new String[] {"ip-address"});
  }
  
  /* 
   * No SLP Response received
   */
  public CASDiscoveryEvent(CASSLPDiscoveryRunningQElement start, 
      CASSLPDiscoveryNoServicesLocated noRsp,
      CASExecuteCompleteRecord end) {
    this.start = start;
    this.noRsp = noRsp;
    
    this.end = end;
    
    // no SLP response was received from the Host
    this.discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResult.SLP_NO_RSP);
    // Add attribute
    this.setAttribute(new Attribute("cas-discovery-result", CASDiscoveryResult.SLP_NO_RSP.toString()));
    
    this.joinAttributes(new String[] {"ip-address"});
  }

  public String getSymbol() {
    return "cas_discovery";
  }

  /**
   * Lists the steps in a fixed order: start, response received, create-MEPs event, no response,
   * update, defer, integrate, end. Optional steps are skipped when null, while start and end are
   * added unconditionally. For example, the deferred path yields six entries.
   */
  public List<Entity> getEntities() {
    LinkedList<Entity> entities = new LinkedList<Entity>();
    
    entities.add(this.start);
    
    if(this.rspRcv != null)
      entities.add(this.rspRcv);
    
    if(this.slpRspEvt != null)
      entities.add(this.slpRspEvt);

    if(this.noRsp != null)
      entities.add(this.noRsp);
    
    if(this.update != null)
      entities.add(this.update);
    
    if(this.defer != null)
      entities.add(this.defer);
    
    if(this.integrate != null)
      entities.add(this.integrate);
    
    entities.add(this.end);
      
    return entities;
  }

  public void accept(EventVisitor visitor) {
    visitor.visit(this);
  }
  
  /**
   * Returns the bean chosen at construction; nothing recomputes it later.
   */
  public CASDiscoveryResultBean getResult() {
    return this.discoveryResultBean;
  }

}
