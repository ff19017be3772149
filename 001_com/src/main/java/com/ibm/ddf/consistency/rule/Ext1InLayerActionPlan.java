/*
 * Checks that every unlocked operating system reached through at least one unlocked CAS remote
 * service access point also has an unlocked SMIS access point. execute makes four retrieve calls
 * in order: unlocked OSs, accessedVia relationships from OS to RSAP, unlocked CAS RSAPs, then all
 * SMIS RSAPs with their AccessState. If any call returns nothing, it logs a warning and returns
 * true. It then buckets relationship targets per source OS into CAS and SMIS guid lists, and
 * writes an error report for each qualifying OS that lacks an unlocked SMIS RSAP.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The OS AccessState and operational SMIS RS access point state should match
 */
public class Ext1InLayerActionPlan implements IActionPlan {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * Serves every lookup in execute; it is set once by the constructor and not null-checked.
     */
    private final IDSRetrieve retrieve;
	 
	/**
	 * Constructor
	 */
	public Ext1InLayerActionPlan(IDSRetrieve retrieve)
	{
		this.retrieve = retrieve;
	}
	
	/**
	 * Generate Messages for any unmatched resources
	 */
	public boolean execute(RuleRecord rule, ResourceProperty[] additionalProperties) throws InvokerException
    {
        // These maps are keyed by resource id and are filled only after all four retrievals return
        // data.
        Map<String,ResourceInstance> guidToSMISRsap = new HashMap<String,ResourceInstance>();
        Map<String,ResourceInstance> guidToCASRsap = new HashMap<String,ResourceInstance>();
        Map<String,List<String>> osGuidToCASGuidMap = new HashMap<String,List<String>>();
        Map<String,List<String>> osGuidToSMISGuidMap = new HashMap<String,List<String>>();
        // set and props are replaced with new objects before each later query, so the list already
        // held by an earlier filter set is never changed.
        Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
        List<ResourceProperty> props = new ArrayList<ResourceProperty>();
        boolean hasErrors = false;  // false means NO errors/failures
    	
    	try
    	{
    		// Get all unlocked OSs
            ResourceProperty name1 = null;
    		try {
    			name1 = new ResourceProperty("AccessState", "Unlocked", 1 );
    		} catch (ResourceException e) {
    			// The checked ResourceException is wrapped so the method only declares
    			// InvokerException, and the outer catch logs it with the rule id.
    			throw new InvokerException("*** Exception occurred while creating ResourceProperty ***", e);
    		}
            props.add(name1);
            set.add(props);
            // Only this query passes true and the rule id; the RSAP queries pass false and -1.
            ResourceInstance[] osResources = retrieve.getFilteredResources(true, rule.getId(), "OperatingSystem", set, null);
            if (osResources == null || osResources.length == 0) {
                MYLOGGER.log(Level.WARNING, "No unlocked OperatingSystem resources found");
                // With nothing to compare, the rule counts as passed, as with each early return
                // below.
                return true;
            }

            // Get all relationships between OSs and RSAPs
            RelationshipInstance[] relationships = retrieve.getRelationships("accessedVia", "OperatingSystem", "RemoteServiceAccessPoint");
            if (relationships == null || relationships.length == 0) {
                MYLOGGER.log(Level.WARNING, "No OS accessedVia RSAP relationships found");
                return true;
            }
            
            set = new HashSet<List<ResourceProperty>>();
            props = new ArrayList<ResourceProperty>();
    		try {
    			name1 = new ResourceProperty("AccessType", "CAS", 1 );
        		ResourceProperty name2 = new ResourceProperty("AccessState", "Unlocked", 1 );
        		props.add(name1);
                props.add(name2);
    		} catch (ResourceException e) {
    			throw new InvokerException("*** Exception occurred while creating ResourceProperty ***", e);
    		}
            set.add(props);
            // Get unlocked CAS RSAPs
            ResourceInstance[] casRSAPResources = retrieve.getFilteredResources(false, -1, "RemoteServiceAccessPoint", set, null);
            if (casRSAPResources == null || casRSAPResources.length == 0) {
                MYLOGGER.log(Level.WARNING, "No unlocked CAS RSAPs found");
                return true;
            }
            
            set = new HashSet<List<ResourceProperty>>();
            props = new ArrayList<ResourceProperty>();
    		try {
    			name1 = new ResourceProperty("AccessType", "SMIS", 1 );
    		} catch (ResourceException e) {
    			throw new InvokerException("*** Exception occurred while creating ResourceProperty ***", e);
    		}
            props.add(name1);
            set.add(props);
            // Get all SMIS RSAPs together with their AccessState
            ResourceProperty[] prop = new ResourceProperty[1];
            // SMIS RSAPs are not filtered on AccessState; the property is requested here so that
            // each returned instance can be checked for it below.
            prop[0] = new ResourceProperty("AccessState");
            ResourceInstance[] smisRSAPResources = retrieve.getFilteredResources(false, -1, "RemoteServiceAccessPoint", set, prop);
            if (smisRSAPResources == null || smisRSAPResources.length == 0) {
                MYLOGGER.log(Level.WARNING, "No SMIS RSAPs found");
                return true;
            }
            
            for (ResourceInstance res : casRSAPResources) {
                guidToCASRsap.put(res.getResourceId(), res);
            }
            for (ResourceInstance res : smisRSAPResources) {
                guidToSMISRsap.put(res.getResourceId(), res);
            }
            
            // Sort each RSAP by SRC resource (OS)
            for (RelationshipInstance rel : relationships) {
                // CAS is tested first, so an id present in both maps goes only to the CAS list,
                // and targets in neither map are ignored. Example: OS A accessedVia R1 (unlocked
                // CAS) and R2 (SMIS) gives cas {A:[R1]} and smis {A:[R2]}.
                if (guidToCASRsap.get(rel.getTgtGuid()) != null) {
                    List<String> rsapGuids = osGuidToCASGuidMap.get(rel.getSrcGuid());
                    if (rsapGuids == null) {
                        rsapGuids = new ArrayList<String>();
                        osGuidToCASGuidMap.put(rel.getSrcGuid(), rsapGuids);
                    }
                    rsapGuids.add(rel.getTgtGuid());
                } else if (guidToSMISRsap.get(rel.getTgtGuid()) != null) {
                    List<String> rsapGuids = osGuidToSMISGuidMap.get(rel.getSrcGuid());
                    if (rsapGuids == null) {
                        rsapGuids = new ArrayList<String>();
                        osGuidToSMISGuidMap.put(rel.getSrcGuid(), rsapGuids);
                    }
                    rsapGuids.add(rel.getTgtGuid());
                }
            }
            
            // Look for at least one unlocked SMIS RSAP associated with every
            // unlocked OS resource
            for (ResourceInstance osRes : osResources) {
                List<String> CASRSAPs = osGuidToCASGuidMap.get(osRes.getResourceId());
                // An OS without an unlocked CAS RSAP is not checked at all.
                if (CASRSAPs == null || CASRSAPs.isEmpty()) {
                    // No unlocked CAS RSAP for this OS, so skip it
                    continue;
                }
                List<String> SMISRSAPs = osGuidToSMISGuidMap.get(osRes.getResourceId());
                // An OS with a CAS RSAP but no SMIS link is also skipped without an error.
                if (SMISRSAPs == null || SMISRSAPs.isEmpty()) {
                    // No SMIS RSAP for this OS, so skip it
                    continue;
                }
                // i is declared outside the loop so that its final value shows whether the loop
                // stopped on a break.
                int i;
                for (i = 0; i < SMISRSAPs.size(); i++) {
                    String guid = SMISRSAPs.get(i);
                    ResourceInstance smisRes = guidToSMISRsap.get(guid);
                    if (smisRes != null) {
                        ResourceProperty prop1 = smisRes.getProperty("AccessState");
                        // The value object is cast to String, and a missing property or null value
                        // counts as not unlocked.
                        String value = prop1 == null ? null : (String)prop1.getValueObject();
                        if (value != null && value.equals("Unlocked")) {
                            // found an unlocked SMIS RSAP so break out of loop
                            break;
                        }
                    }
                }
                
                // i equals the size only when no break occurred. Example: SMIS list [R2,R3], both
                // Locked, ends with i=2, so an error is reported; if R3 is Unlocked, the loop
                // breaks at i=1 and no error is reported.
                if (i == SMISRSAPs.size()) {
                	ReportFactory.generateReportMessage(rule.getId(), osRes, "Error: Failed validation. AccessState of resource does not reflect AccessState of SMIS RSAP", MessageSeverity.Error);
                    // The loop keeps going, so every failing OS gets its own message.
                    hasErrors = true;
                }
            }
    		
    	} catch (InvokerException e) {
    		// Only InvokerException is caught here; it is logged and rethrown unchanged, so no
    		// result is returned.
    		MYLOGGER.log(Level.SEVERE, "*** Exception occurred during action plan processing for Rule ID: "+rule.getId()+" ***", e);
    		throw e;
    	}
    	// The method returns true when no report message was generated.
    	return !hasErrors;
   }

}
