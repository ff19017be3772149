/*
 * Repairs a Director operating-system resource found by its IP address. The IP comes from the
 * ipaddress property, either directly or, when the property is rel-typed, through the reference
 * retriever. It scans the hosts relationships between OperatingSystem and IPProtocolEndpoint
 * resources for a target name equal to the IP. The source GUID of that relationship is used to
 * fetch the OperatingSystem resource, which NoOSMepFixerPD then fixes using the CLI and REST
 * invokers. Lookup failures and invoker exceptions set an error output and return "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.consistency.fix.NoOSMepFixerPD;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will be used to fix Director/OS endpoint missing without have OS endpoint itself and therefore the all
 *    expected endpoints (IP and Network) are also missing.
 */
public final class FixInconsistency implements IPDFunction {
    
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private static final String RELATIONSHIP_HOSTS = "hosts"; //$NON-NLS-1$
    private static final String RESOURCE_OPERATING_SYSTEM = "OperatingSystem"; //$NON-NLS-1$
    private static final String RESOURCE_IPPROTOCOL_ENDPOINT = "IPProtocolEndpoint"; //$NON-NLS-1$
    private static final String MSG_FIX_COMPLETED = "Completed";
    private static final String MSG_FIX_FAILED = "completed with error";
    private static final String MSG_ERROR = "error";
    private static final String MSG_CAN_GET_IP = "Can't retrieve IP address";
    private static final String MSG_INCONSISTENCY_FIXED = "Endpoint should be consisted now";

    private static final String INPUT_IP = "ipaddress";
    private static final String RET_VAL_SUCCESS = "0";
    private static final String RET_VAL_FAIL = "1";

    private static IPDFunction instance = null;

    private FixInconsistency() {
        
    }
    
    /**
     * The instance is created once, under the class lock, and shared by every caller.
     */
    public static synchronized IPDFunction getInstance() {      
        if (instance == null) {
            instance = new FixInconsistency();
        }
        return instance;
    }
    
    public String help() {
        return "HELP: FixInconsistency";
    }

    public String invoke(StateRecord state, IStateProperty referenceRetriever) {  
    	String ipAddress = null;

    	StateRecordProperty ipArg = state.getProperty(INPUT_IP);
    	// A rel-typed value holds a reference key rather than the IP itself. A key that resolves
    	// to no property fails the step at once, before the Director is queried.
    	if (ipArg.getType().equals(StateRecordProperty.TYPE.rel)) {
    		StateRecordProperty property = referenceRetriever.getReferenceProperty(ipArg.getSimpleValue());
    		if (property != null) {
    			ipAddress = property.getSimpleValue();
    		}
    		else {
    			state.setOutput(MSG_ERROR);
    			state.setDetails(MSG_CAN_GET_IP);
    			return RET_VAL_FAIL;
    		}
    	}
    	else {
    		ipAddress = ipArg.getSimpleValue();
    	}

        try {
            IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();
            RelationshipInstance[] relations = dsInvoker.getRelationships(RELATIONSHIP_HOSTS, RESOURCE_OPERATING_SYSTEM, RESOURCE_IPPROTOCOL_ENDPOINT);
            //search src GUID which match to specified IP address
            String matchOSGuid = null;
    	    // Only the first match is used. For example, if relations with source GUIDs A and B
    	    // both target the IP and A comes first in the array, A's operating system is fixed.
    	    for (RelationshipInstance rel : relations) {
    		    if (ipAddress.equals(rel.getTgtName())) {
    			    matchOSGuid = rel.getSrcGuid();
                    break;
                }
    	    }
            
    	    // No relation targets this IP, so there is no operating-system resource to repair.
    	    // This case reports the same message as an IP that could not be resolved.
    	    if (matchOSGuid == null) {
    	        state.setOutput(MSG_ERROR);
    	        state.setDetails(MSG_CAN_GET_IP);
    	        return RET_VAL_FAIL;
    	    }

    	    //retrieve RI by GUID
    	    ResourceInstance OSri = dsInvoker.getResource(matchOSGuid, RESOURCE_OPERATING_SYSTEM);
            // The fixer gets the CLI invoker used for the lookups above plus the cached REST
            // invoker. An InvokerException it throws is handled by the catch below.
            NoOSMepFixerPD fixer = new NoOSMepFixerPD(OSri, dsInvoker, DDFCache.getDSRestInvoker());
            fixer.execute();
        
            state.setOutput(MSG_FIX_COMPLETED);
            state.setDetails(MSG_INCONSISTENCY_FIXED);
            return RET_VAL_SUCCESS;
        } catch (InvokerException e) {
            state.setOutput(MSG_FIX_FAILED);
            state.setDetails(e.getMessage());
            MYLOGGER.log(Level.SEVERE, "*** Exception occurred during fix process ***", e);
            return RET_VAL_FAIL;
        }
    }
}
