package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

@Copyright(value =

"\n" +

		"\n" +

		"Licensed Materials - Property of Example Vendor\n" +

		"\n" +

		"(C) Copyright Example Vendor Ltd. 2013 All Rights Reserved.\n" +

		"\n" +

		"US Government Users Restricted Rights - Use, duplication or\n" +

		"disclosure restricted by GSA ADP Schedule Contract with\n" +

		"Example Vendor Ltd.\n" +

		"\n" +

		"\n"

)
public class Rule4DcmDcmActionPlan extends InLayerActionPlan {



	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	
	public Rule4DcmDcmActionPlan(IDSRetrieve retrieve) {
		super(retrieve);
	}

	/**
	 * filter out OS instances that are only accessed via RSAP SNMP/SMIS; an OS that has at least one other
	 * (non SNMP/SMIS) RSAP is kept
	 */
	@Override
	protected ResourceInstance[] additionalFilter(ResourceInstance[] resources1) throws InvokerException {
		// key OS_GUID -> Set[RSAP_GUID]
		Map<String, Set<String>> osGuidToRSAPsMap = new HashMap<String, Set<String>>();

		// A null or empty input is returned as is, not turned into null.
		if (resources1 == null || resources1.length == 0) {
			MYLOGGER.info("No layer 1 OS instance passed. Nothing to be done");
			return resources1;
		}

		// if we have OS instances, get the relationships

		RelationshipInstance[] relationships = retrieve.getRelationships("accessedVia", "OperatingSystem",
				"RemoteServiceAccessPoint");
		// Without accessedVia relationships no OS can be judged, so every OS is kept.
		if (relationships == null || relationships.length == 0) {
			MYLOGGER.warning("*** No OS accessedVia RSAP relationships exist in DCM. Nothing to be done ***");
			return resources1;
		}

		// try to create those filter conditions
		// AccessType = "SNMP" OR AccessType = "SMIS"
		Set<List<Condition>> set = new HashSet<List<Condition>>();
		// Each condition sits in its own list, so the set holds two separate alternatives.
		List<Condition> propSMIS = new ArrayList<Condition>();
		List<Condition> propSNMP = new ArrayList<Condition>();

		try {
			propSMIS.add(new Condition(new ResourceProperty("AccessType", "SMIS", ResourceProperty.STRING)));
			propSNMP.add(new Condition(new ResourceProperty("AccessType", "SNMP", ResourceProperty.STRING)));
			set.add(propSMIS);
			set.add(propSNMP);
		} catch (ResourceException e) {
			throw new InvokerException("*** Exception occurred while creating ResourceProperty ***", e);
		} catch (RuleParserException e) {
			throw new InvokerException("*** Exception occurred while creating Condition ***", e);
		}

		// now create an array from the filter
		final boolean INSTRUMENTED = false;
		final int LIMIT = -1;
		final String REMOTE_SAP = "RemoteServiceAccessPoint";
		ResourceProperty[] props = new ResourceProperty[] { new ResourceProperty("AccessState") };

		ResourceInstance[] snmp_smisRSAPResources = retrieve.getFilteredResources(INSTRUMENTED, LIMIT, REMOTE_SAP,
				new FilterRecord(set), props);

		// this is another possible exit point
		if (snmp_smisRSAPResources == null || snmp_smisRSAPResources.length == 0) {
			MYLOGGER.info("No SNMP/SMIS RSAPs exist in DCM. Nothing to be done");
			return resources1;
		}

		// so far, so good - now we have OSs, their RSAPs and a list
		// of SNMP/SMIS accessed RSAPs

		// we need to copy our OSs out of the array so that we can weed
		// out the ones accessed only via SNMP/SMIS RSAPs
		List<ResourceInstance> resultResources = new ArrayList<ResourceInstance>();
		// Removals happen on this copy, so the caller's array is left as it is.
		for (ResourceInstance res : resources1) {
			resultResources.add(res);
		}

		// The loops below look these maps up by relationship GUIDs, so a match needs the unique
		// key to be the GUID.
		Map<String, ResourceInstance> osGuidToResource = DDFUtilities.arrayToMapByUniqueKey(resources1);
		Map<String, ResourceInstance> snmp_smisGuidToResource = DDFUtilities.arrayToMapByUniqueKey(snmp_smisRSAPResources);

		// An OS with no relationship never gets into osGuidToRSAPsMap, so it is always kept.
		for (RelationshipInstance rel : relationships) {
			// this relationship is worth going over only if we have a
			// OS subject for it
			if (osGuidToResource.get(rel.getSrcGuid()) == null) {
				continue;
			}

			Set<String> rsapSet = osGuidToRSAPsMap.get(rel.getSrcGuid());
			if (rsapSet == null) {
				rsapSet = new HashSet<String>();
				osGuidToRSAPsMap.put(rel.getSrcGuid(), rsapSet);
			}
			// adding the RSAP GUID to the the current accessing OS
			rsapSet.add(rel.getTgtGuid());
		}

		// now our map osGuidToRSAPsMap either has OSs that are mapped
		// to SNMP/SMIS RSAPs only, or OS that point to
		// rsaps of other access type, or both

		// an OS accessed ONLY via SNMP and SMIS RSAPs is removed from the scan

		for (String osGUID : osGuidToRSAPsMap.keySet()) {
			// Every OS in the map has at least one RSAP, so this stays true only when all of its
			// RSAPs are in the SNMP/SMIS set. For example, an OS with RSAPs {a, b}, where only a
			// is SNMP, is kept. An OS with {a, c}, both SNMP/SMIS, is removed.
			boolean onlySnmpSmis = true;
			Set<String> rsapSet = osGuidToRSAPsMap.get(osGUID);

			for (String rsapGuid : rsapSet) {
				if (snmp_smisGuidToResource.get(rsapGuid) == null) {
					// we found an RSAP that does not go by SNMP/SMIS -
					// therefore it doesn't apply to our scenario.
					onlySnmpSmis = false;
					break;
				}
			}

			if (onlySnmpSmis) {
				MYLOGGER.info("Removing SNMP/SMIS resource: \"" + osGuidToResource.get(osGUID).getResourceName() + "\" from being scanned by rule 4");
				// Removal relies on ResourceInstance equality and drops only the first matching
				// entry.
				resultResources.remove(osGuidToResource.get(osGUID));
			}
		}

		// Unlike the early exits, this returns null rather than an empty array once every OS is
		// removed.
		if (resultResources.isEmpty()) {
			// nothing left for the queue, exit
			return null;
		} else {
			// clean up finished.
			return resultResources.toArray(new ResourceInstance[0]);
		}
	}

}
