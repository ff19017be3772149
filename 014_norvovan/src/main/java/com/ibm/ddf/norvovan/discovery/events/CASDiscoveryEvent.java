/*
 * Bundles the records of one CAS discovery run, from a start record to an end record, into a
 * single event and fixes its outcome when the event is built. Each constructor stores the records
 * it receives and picks a CASDiscoveryResult. It keeps that choice as a result bean and also
 * stores its name as an attribute under CAS_DISCOVERY_RESULT. After that it calls joinAttributes
 * with "ip-address". getEntities returns the stored records in run order, and accept passes the
 * event to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.DDFNorvoVanException;
import com.ibm.ddf.norvovan.common.discovery.CASDiscoveryResultBean;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoverySLPResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryUpdateErrorRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

public class CASDiscoveryEvent extends DiscoveryEvent{

	/**
	 * Outcome chosen by the constructor; getResult returns this object as it stands.
	 */
	CASDiscoveryResultBean discoveryResultBean = null;

    CASDiscoveryStartRecord start;
    CASDiscoverySLPResponseRcvRecord rspRcv = null;
    /**
     * Nested event whose per-IP results decide the outcome, but only in the first constructor.
     */
    CASSLPResponseEvent slpRspEvt = null;
    CASDiscoveryNoResponseRecord noRsp = null;
    CASDiscoveryUpdateCollectionRecord update = null;
    CASDiscoveryUpdateErrorRecord updateErr = null;
    CASDiscoveryEndRecord end;

    
    /**
     * Path where an SLP response was received but there is no update record, so the outcome comes
     * from the response event's own result.
     */
    public CASDiscoveryEvent(CASDiscoveryStartRecord start, 
    						CASDiscoverySLPResponseRcvRecord rspRcv,
    						CASSLPResponseEvent slpRspEvt,
    						CASDiscoveryEndRecord end) {
        this.start = start;
        this.rspRcv = rspRcv;
        this.slpRspEvt = slpRspEvt;
        this.end = end;

        try {
        	// getResult throws DDFNorvoVanException when the response event holds no per-IP
        	// events, and that case lands in the catch below as UNKOWN.
        	SLPResponseResultBean slpRspResultBean = this.slpRspEvt.getResult();
			
	        // A response code of RESPONSE_OK still maps to SLP_RSP_RCV_NO_PERSISTED here, because
	        // this path has no update record. A code outside the listed cases sets neither the
	        // bean nor the attribute, so getResult then returns null.
	        switch(slpRspResultBean.getRC()) {
	        
	        	case RESPONSE_OK:
	        		discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED);
	            	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED.toString()));
	            	break;
            	
	        	case RESPONSE_ERROR_MISSING_UID_ERROR:
	        	case RESPONSE_ERROR_MISSING_PORT_ERROR:
	        		discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_VAL_FAILED);
	            	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_VAL_FAILED.toString()));
	            	break;
	            	
	        	case RESPONSE_ERROR_CONNECT_ERROR:
	        		// Only the agent-connection-error outcome carries a port, taken from the
	        		// response result.
	        		discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR, slpRspResultBean.getPort());
	            	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR.toString()));
	            	break;
	            	
	        	case RESPONSE_ERROR_UNKNOWN_ERROR:
	        		discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.UNKOWN);
	            	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.UNKOWN.toString()));
            		break;
            		
	        }
        } catch(DDFNorvoVanException e) {
        	System.err.println("*** Error when retrieving SLP Response Result: " +e.getLocalizedMessage());
        	discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.UNKOWN);
        	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.UNKOWN.toString()));
        }
        
        // Runs after the result attribute is set, in the same order as every other constructor.
        joinAttributes(new String[] {"ip-address"});
    }

    /**
     * Path with both an update record and an update-error record. The outcome is fixed at
     * SLP_RSP_RCV_NO_PERSISTED without asking the response event.
     */
    public CASDiscoveryEvent(CASDiscoveryStartRecord start, 
						CASDiscoverySLPResponseRcvRecord rspRcv,
						CASSLPResponseEvent slpRspEvt,
						CASDiscoveryUpdateCollectionRecord update,
						CASDiscoveryUpdateErrorRecord updateErr,
						CASDiscoveryEndRecord end) {
        this.start = start;
        this.rspRcv = rspRcv;
        this.slpRspEvt = slpRspEvt;
        this.update = update;
        this.updateErr = updateErr;
        this.end = end;
        
        discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED);
    	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED.toString()));
        
        joinAttributes(new String[] {"ip-address"});
    }

    /**
     * Path with an update record and no update error. The outcome is fixed at OK without asking
     * the response event.
     */
    public CASDiscoveryEvent(CASDiscoveryStartRecord start, 
						CASDiscoverySLPResponseRcvRecord rspRcv,
						CASSLPResponseEvent slpRspEvt,
						CASDiscoveryUpdateCollectionRecord update,
						CASDiscoveryEndRecord end) {
        this.start = start;
        this.rspRcv = rspRcv;
        this.slpRspEvt = slpRspEvt;
        this.update = update;
        this.end = end;
        
        discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.OK);
    	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.OK.toString()));
        
        joinAttributes(new String[] {"ip-address"});
    }

    /**
     * Path where no SLP response arrived. Only the start, no-response and end records are kept, so
     * the response, update and error fields stay null.
     */
    public CASDiscoveryEvent(CASDiscoveryStartRecord start, CASDiscoveryNoResponseRecord noRsp, CASDiscoveryEndRecord end) {
        this.start = start;
        this.noRsp = noRsp;
        this.end = end;
        
        discoveryResultBean = new CASDiscoveryResultBean(CASDiscoveryResultBean.CASDiscoveryResult.SLP_NO_RSP);
    	setAttribute(new Attribute(CASDiscoveryResultBean.CAS_DISCOVERY_RESULT, CASDiscoveryResultBean.CASDiscoveryResult.SLP_NO_RSP.toString()));
        
        joinAttributes(new String[] {"ip-address"});
    }

	@Override
	public String getSymbol() {
		return "cas_discovery";
	}

	@Override
	public List<Entity> getEntities() {
		// Start and end are always added; the optional records between them appear only if the
		// constructor that was used set them. For example, the no-response path yields [start,
		// noRsp, end] and the OK path yields [start, rspRcv, slpRspEvt, update, end].
		LinkedList<Entity> entities = new LinkedList<Entity>();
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

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

	public CASDiscoveryResultBean getResult() {
        return discoveryResultBean;
    }

}
