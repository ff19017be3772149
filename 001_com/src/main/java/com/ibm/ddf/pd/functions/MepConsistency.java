/*
 * Checks whether the endpoint with a given IP address is backed by an operating-system resource
 * whose OID also resolves to a managed-element resource on the DS. The IP comes either straight
 * from the "ipaddress" argument or, for a rel-typed argument, from the property it refers to. The
 * "hosts" relationships from OperatingSystem to IPProtocolEndpoint are scanned for a target named
 * by that IP. The matching source GUID gives the OS resource, and its OID leads to the
 * managed-element lookup. A "result" property of "success" or "fail" records the outcome.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class MepConsistency implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private static final String RELATIONSHIP_HOSTS = "hosts";
    private static final String RESOURCE_OPERATING_SYSTEM = "OperatingSystem";
    private static final String RESOURCE_IPPROTOCOL_ENDPOINT = "IPProtocolEndpoint";
    private static final String PROP_OID = "OID";
    private static final String MSG_CONSISTENT = "Endpoint is consistent";
    private static final String MSG_INCONSISTENT = "Endpoint is not consistent";
    private static final String MSG_CAN_GET_IP = "Can't retrieve IP address";
    private static final String INPUT_IP = "ipaddress";
    private static final String RET_VAL_SUCCESS = "0";
    private static final String RET_VAL_FAIL = "1";
    private static final String RESULT = "result";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAIL = "fail";
    private static IPDFunction instance = null;
    
    public static synchronized IPDFunction getInstance() {if (instance == null) {instance = new MepConsistency();} return instance;}
    private MepConsistency(){};
    
    @Override
    public String help() {
        return "HELP: MepConsistency";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        String ipAddress = null;
        StateRecordProperty ipArg = state.getProperty(INPUT_IP);
        // A rel-typed argument holds the name of another property, which the retriever resolves;
        // if it resolves to nothing, the step fails with "1".
        if (ipArg.getType().equals(StateRecordProperty.TYPE.rel)){
        	StateRecordProperty property = referenceRetriever.getReferenceProperty(ipArg.getSimpleValue());
        	if (property == null){
        		state.setOutput("Completed with errors");
                state.setDetails(MSG_CAN_GET_IP);
        		return RET_VAL_FAIL;
        	}
        	ipAddress = property.getSimpleValue();
        }
        else {
        	ipAddress = ipArg.getSimpleValue();
        }
        try {
	        IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();
	        RelationshipInstance[] relations = dsInvoker.getRelationships(RELATIONSHIP_HOSTS, RESOURCE_OPERATING_SYSTEM, RESOURCE_IPPROTOCOL_ENDPOINT );
	        String matchOSGuid = null;
	        // Only the first relationship whose target name equals the IP is used.
	        for (RelationshipInstance rel : relations){
	            if (ipAddress.equals(rel.getTgtName())){
	                matchOSGuid = rel.getSrcGuid();
	                break;
	            }
	        }
	        ResourceInstance osResource = dsInvoker.getResource(matchOSGuid, RESOURCE_OPERATING_SYSTEM);
	        ResourceProperty prop = osResource.getProperty(PROP_OID);
	        // Zero stands for "no OID". Then the managed-element lookup is skipped and the
	        // endpoint counts as inconsistent.
	        long oid = 0;
	        if (prop != null && prop.getValueObject() != null){
	        	// The OID value object is cast to Long, so it must be a Long.
	        	oid =  (Long)prop.getValueObject();
	        }
	        ResourceInstance osMeResource = null;
	        if (oid != 0) {
	        	osMeResource = dsInvoker.getMEResource(RESOURCE_OPERATING_SYSTEM, oid);
	        }
	    	// The result property is added before its value is known; one of the two branches
	    	// below then sets "success" or "fail" on the same object.
	    	StateRecordProperty resultProp = new StateRecordProperty(RESULT);
	    	resultProp.setType(StateRecordProperty.TYPE.string);
	    	state.addProperty(resultProp);
	        if (osMeResource != null){
	        	resultProp.setSimpleValue(RESULT_SUCCESS);
	            state.setOutput(MSG_CONSISTENT);
	            state.setDetails("Endpoint data is consistent in Director");
	            return RET_VAL_SUCCESS;
	        }
	        resultProp.setSimpleValue(RESULT_FAIL);
            state.setOutput(MSG_INCONSISTENT);
            state.setDetails("Endpoint data is not consistent in Director");
            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
	        // An inconsistent endpoint still returns "0". The error is carried by the status and
	        // by the "fail" result instead.
	        return RET_VAL_SUCCESS;
	        
        } catch (InvokerException e){
        	// Only the output is set here; the details and status are left as they were, and no
        	// "result" property is added.
        	state.setOutput("Completed with errors");
            MYLOGGER.log(Level.SEVERE, "*** Exception occurred during consistency check ***", e);
            return RET_VAL_FAIL;
        }
    }
}
