/*
 * Checks that each unlocked operating system linked to an unlocked CAS remote service access point
 * also has at least one SMIS access point whose AccessState is Unlocked, and writes an error
 * report for each operating system that fails. execute runs four IDSRetrieve queries in order:
 * unlocked OperatingSystem resources, accessedVia relationships from OperatingSystem to
 * RemoteServiceAccessPoint, unlocked CAS RSAPs, and SMIS RSAPs. If any query comes back null or
 * empty, it returns true at once. Otherwise it indexes the RSAPs by resource id, groups the
 * relationship targets of each operating system into CAS and SMIS lists, and walks the operating
 * systems against those lists.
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
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class Ext1InLayerActionPlan implements IActionPlan {

    private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Source of every resource and relationship lookup in execute; set once by the constructor.
     */
    private final IDSRetrieve retrieve;

    public Ext1InLayerActionPlan(IDSRetrieve retrieve) {
	this.retrieve = retrieve;
    }

    @Override
    public boolean execute(RuleRecord pRule, ResourceProperty extProperty[])
	    throws InvokerException {

	// Maps a resource id to its RSAP instance, filled from the CAS and SMIS query results so that
	// relationship targets can be classified by lookup.
	Map<String, ResourceInstance> guidToSMISRsap = new HashMap<String, ResourceInstance>();
	Map<String, ResourceInstance> guidToCASRsap = new HashMap<String, ResourceInstance>();
	// Maps an operating system resource id to the ids of its linked CAS RSAPs (and, in the next
	// map, SMIS RSAPs); nothing stops the same target id from being added twice.
	Map<String, List<String>> osGuidToCASGuidMap = new HashMap<String, List<String>>();
	Map<String, List<String>> osGuidToSMISGuidMap = new HashMap<String, List<String>>();

	// unlocked operating systems
	Set<java.util.List<Condition>> set = new HashSet<List<Condition>>();
	List<Condition> ca = new ArrayList<Condition>();
	boolean hasErrors = false;
	// The outer try only logs an InvokerException with the rule id before rethrowing it, including
	// those wrapped from the property and condition construction below; the early returns pass
	// through it untouched.
	try {
	try {
	    ResourceProperty accessState = new ResourceProperty(
		    "AccessState", "Unlocked", 1);

	    ca.add(new Condition(accessState));

	} catch (ResourceException e) {
	    throw new InvokerException(
		    "*** Exception occurred while creating ResourceProperty ***",
		    e);
	} catch (RuleParserException e) {
	    throw new InvokerException(
		    "*** Exception occurred while creating Condition ***", e);
	}
	set.add(ca);

	ResourceInstance[] osResources = retrieve.getFilteredResources(true,
		pRule.getId(), "OperatingSystem", new FilterRecord(set), null);

	if (osResources == null || osResources.length == 0) {
	    MYLOGGER.log(Level.WARNING,
		    "No unlocked OperatingSystem resources found");
	    return true;
	}

	RelationshipInstance[] relationships = retrieve.getRelationships(
		"accessedVia", "OperatingSystem", "RemoteServiceAccessPoint");

	if (relationships == null || relationships.length == 0) {
	    MYLOGGER.log(Level.WARNING,
		    "No OS accessedVia RSAP relationships found");
	    return true;
	}

	// get CAS RSAP
	set = new HashSet<List<Condition>>();
	ca = new ArrayList<Condition>();
	try {
	    ResourceProperty accessType = new ResourceProperty(
		    "AccessType",
		    "CAS",
		    1);
	    ca.add(new Condition(accessType));

	    ResourceProperty accessState = new ResourceProperty(
		    "AccessState", "Unlocked",
		    1);
	    ca.add(new Condition(accessState));

	} catch (ResourceException e) {
	    throw new InvokerException(
		    "*** Exception occurred while creating ResourceProperty ***",
		    e);
	} catch (RuleParserException e) {
	    throw new InvokerException(
		    "*** Exception occurred while creating Condition ***", e);
	}

	set.add(ca);
	ResourceInstance[] casRSAPResources = retrieve.getFilteredResources(
		false, -1, "RemoteServiceAccessPoint", new FilterRecord(set),
		null);

	if (casRSAPResources == null || casRSAPResources.length == 0) {
	    MYLOGGER.log(Level.WARNING, "No unlocked CAS RSAPs found");
	    return true;
	}

	// get SMIS RSAP
	set = new HashSet<List<Condition>>();
	ca = new ArrayList<Condition>();
	try {
	    ResourceProperty accessType = new ResourceProperty(
		    "AccessType",
		    "SMIS",
		    1);
	    ca.add(new Condition(accessType));
	} catch (ResourceException e) {
	    throw new InvokerException(
		    "*** Exception occurred while creating ResourceProperty ***",
		    e);
	} catch (RuleParserException e) {
	    throw new InvokerException(
		    "*** Exception occurred while creating Condition ***", e);
	}

	set.add(ca);

	// Unlike the CAS query, AccessState is not a filter condition here, so locked SMIS RSAPs are
	// returned too; the last argument names AccessState, which the validation loop later reads
	// from each result.
	ResourceInstance[] smisRSAPResources = retrieve.getFilteredResources(
		false, -1, "RemoteServiceAccessPoint", new FilterRecord(set),
		new ResourceProperty[] { new ResourceProperty(
			"AccessState") });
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
	// organize os to cas/smis rsap associations
	for (RelationshipInstance rel : relationships) {
	    // CAS is checked first, so a target in both maps counts only as CAS. A relationship whose
	    // target is in neither map, such as a locked CAS RSAP, is dropped.
	    if (guidToCASRsap.get(rel.getTgtGuid()) != null) {
		List<String> rsapGuids = osGuidToCASGuidMap.get(rel
			.getSrcGuid());
		if (rsapGuids == null) {
		    rsapGuids = new ArrayList<String>();
		    osGuidToCASGuidMap.put(rel.getSrcGuid(), rsapGuids);
		}
		rsapGuids.add(rel.getTgtGuid());
	    } else if (guidToSMISRsap.get(rel.getTgtGuid()) != null) {
		List<String> rsapGuids = osGuidToSMISGuidMap.get(rel
			.getSrcGuid());
		if (rsapGuids == null) {
		    rsapGuids = new ArrayList<String>();
		    osGuidToSMISGuidMap.put(rel.getSrcGuid(), rsapGuids);
		}
		rsapGuids.add(rel.getTgtGuid());
	    }

	}
	// validate OS accessState
	for (ResourceInstance osRes : osResources) {
	    // do we have CAS
	    List<String> CASRSAPs = osGuidToCASGuidMap.get(osRes
		    .getResourceId());
	    // An operating system without an unlocked CAS RSAP, or below without any SMIS RSAP, is
	    // skipped rather than reported.
	    if (CASRSAPs == null || CASRSAPs.isEmpty()) {
		// no CAS RSAP, nothing to check
	    } else {
		List<String> SMISRSAPs = osGuidToSMISGuidMap.get(osRes
			.getResourceId());
		if (SMISRSAPs == null || SMISRSAPs.isEmpty()) {
		    // no SMIS RSAP, nothing to check
		} else {
		    // i is declared outside the loop so it can be tested afterwards: a break leaves i
		    // below the list size, while running off the end leaves it equal to the size. With an
		    // SMIS list of [Locked, Unlocked], the loop breaks at i = 1 and nothing is reported.
		    int i = 0;
		    for (; i < SMISRSAPs.size(); i++) {
			String guid = SMISRSAPs.get(i);
			ResourceInstance smisRes = guidToSMISRsap.get(guid);
			if (smisRes != null) {
			    final ResourceProperty prop = smisRes
				    .getProperty("AccessState");
			    // A missing AccessState property, or a null value, counts as not Unlocked.
			    String value = prop == null ? null
				    : (String) prop.getValueObject();
			    if (value != null
				    && value.equals("Unlocked"))
				break;
			}
		    }
		    // Reached only when no linked SMIS RSAP was Unlocked; one error report is written per
		    // failing operating system, and the outer loop goes on with the rest.
		    if (i == SMISRSAPs.size()) {
			ReportFactory
				.generateReportMessage(
					pRule.getId(),
					osRes,
					"Error: Failed validation. AccessState of resource does not reflect AccessState of SMIS RSAP",
					MessageSeverity.Error);
			hasErrors = true;
		    }
		}
	    }
	}
	} catch (InvokerException e) {
	    MYLOGGER.log(Level.SEVERE,
		    "*** Exception occurred during action plan processing for Rule ID: "
			    + pRule.getId() + " ***", e);
	    throw e;
	}
	// True when no operating system was reported, including the case where nothing qualified for
	// checking.
	return !hasErrors;

    }

}
