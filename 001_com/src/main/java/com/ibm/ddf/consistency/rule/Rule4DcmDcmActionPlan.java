/*
 * Trims the type-1 operating system list before the inherited checks run: an OS is dropped when
 * each access point it is accessedVia is a RemoteServiceAccessPoint with AccessType SMIS or SNMP.
 * It fetches the relationships and the SMIS/SNMP access points through the retrieve invoker,
 * groups access point GUIDs by source OS GUID, then removes each OS whose whole group lies in the
 * SMIS/SNMP set. The parent's execute calls additionalFilter after retrieval and, on a null
 * result, returns success without validating.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class Rule4DcmDcmActionPlan extends InLayerActionPlan {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	public Rule4DcmDcmActionPlan(IDSRetrieve retrieve) {
		super(retrieve);
	}

	@Override
	protected ResourceInstance[] additionalFilter(
			ResourceInstance[] resources1) throws InvokerException {

		// Only OS GUIDs found in resources1 get an entry, and duplicate relationships collapse in
		// the inner set.
		Map<String, Set<String>> osGuidToRSAPsMap = new HashMap<String, Set<String>>();
	
		// The three early returns pass the input through unchanged, so every OS is still scanned.
		if (resources1 == null || resources1.length == 0) {
			MYLOGGER.info("No layer 1 OS instance passed. Nothing to be done");
			return resources1;
		}
		
		// make sure the accessedVia relationship exists in the DCM, otherwise nothing to do
		RelationshipInstance[] relationships = retrieve.getRelationships("accessedVia", "OperatingSystem", "RemoteServiceAccessPoint");
		
		if (relationships == null || relationships.length == 0) {
			MYLOGGER.warning("*** No OS accessedVia RSAP relationships exist in DCM. Nothing to be done ***");
			return resources1;
		}
		
		// query the DCM for SMIS/SNMP RSAP instances
		Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
		// Each list holds a single AccessType condition; the two lists go into one filter set.
		List<ResourceProperty> propSMIS = new ArrayList<ResourceProperty>();
		List<ResourceProperty> propSNMP = new ArrayList<ResourceProperty>();
		
		try {
			propSMIS.add(new ResourceProperty("AccessType", "SMIS", 1));
			propSNMP.add(new ResourceProperty("AccessType", "SNMP", 1));
			
			set.add(propSMIS);
			set.add(propSNMP);
			
		} catch (ResourceException e) {
			// The checked ResourceException from the constructor is rewrapped to match this
			// method's throws clause.
			throw new InvokerException("*** Exception occurred while creating ResourceProperty ***", e);
		}
		
		ResourceInstance[] snmp_smisRSAPResources = retrieve.getFilteredResources(false, -1,
				"RemoteServiceAccessPoint", set, new ResourceProperty[] { new  ResourceProperty("AccessState") });
		
		if (snmp_smisRSAPResources == null || snmp_smisRSAPResources.length == 0) {
			MYLOGGER.info("No SNMP/SMIS RSAPs exist in DCM. Nothing to be done");
			return resources1;
		}
		
		// A mutable copy, so entries can be removed while resources1 itself is left alone.
		List<ResourceInstance> resultResources = new ArrayList<ResourceInstance>();
		
		for (ResourceInstance res : resources1) {
			resultResources.add(res);
		}

		// arrange the RSAP/resource collection according to guid fields
		Map<String, ResourceInstance> osGuidToResource = DDFUtilities.arrayToMapByUniqueKey(resources1);
		Map<String, ResourceInstance> snmp_smisGuidToResource = DDFUtilities.arrayToMapByUniqueKey(snmp_smisRSAPResources);
		
		
		for (RelationshipInstance rel : relationships) {
			
			// Relationships whose source is not in resources1 are ignored.
			if (osGuidToResource.get(rel.getSrcGuid()) != null) {
				
				Set<String> rsapSet = osGuidToRSAPsMap.get(rel.getSrcGuid());
				if (rsapSet == null) {
					rsapSet = new HashSet<String>();
					osGuidToRSAPsMap.put(rel.getSrcGuid(), rsapSet);
				}
				rsapSet.add(rel.getTgtGuid());
			}
			
			
		}
		
		// an OS accessed only via SNMP/SMIS RSAPs is not scanned
		for (String osGUID : osGuidToRSAPsMap.keySet()) {
			// An OS with no accessedVia relationship has no map entry and is kept. Example: access
			// points A (SMIS) and B (not in the SMIS/SNMP map) break out at B and keep the OS; A
			// alone leaves onlySnmpSmis true and removes it.
			boolean onlySnmpSmis = true;
			Set<String> rsapSet = osGuidToRSAPsMap.get(osGUID);
			for (String rsapGuid : rsapSet) {
				if (snmp_smisGuidToResource.get(rsapGuid) == null) {
					onlySnmpSmis = false;
					break;
				}
			}
			
			if (onlySnmpSmis) {
				MYLOGGER.info("Removing SNMP/SMIS resource: \"" + osGuidToResource.get(osGUID).getResourceName() +
						"\" from being scanned by rule 4");
				resultResources.remove(osGuidToResource.get(osGUID));
			}
			
		}
		
		// Null, not an empty array, is what makes the parent's execute stop early with success.
		if (resultResources.isEmpty()) {
			return null;
		} else {
			return resultResources.toArray(new ResourceInstance[]{});
		}
	}


}
