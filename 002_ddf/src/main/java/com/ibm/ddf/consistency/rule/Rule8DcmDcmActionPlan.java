/*
 * Narrows the layer-1 Server instances for an in-layer rule by dropping servers that are virtual
 * and have PlatformManagerType DPSM. It builds one condition list holding both conditions,
 * re-fetches Server resources with no filter but with the properties those conditions need, and
 * removes each server that RuleUtils.matchResource reports with return code 0. Failures while
 * building a property or condition are rethrown as InvokerException.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
public class Rule8DcmDcmActionPlan extends InLayerActionPlan {



	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	public Rule8DcmDcmActionPlan(IDSRetrieve retrieve) {
		super(retrieve);
	}

	/**
	 * Returns the input itself when it is null or empty, and the re-retrieved result when that is
	 * null or empty. Otherwise it returns the remaining servers, or null when every server was
	 * removed.
	 */
	@Override
	protected ResourceInstance[] additionalFilter(ResourceInstance[] resources1) throws InvokerException {

		if (resources1 == null || resources1.length == 0) {
			MYLOGGER.info("No layer 1 Server instance passed. Nothing to be done");
			return resources1;
		}

		// Both conditions go into one list in the set, and the same set serves both to name the
		// properties to fetch and to test each server.
		Set<List<Condition>> set = new HashSet<List<Condition>>();
		List<Condition> props = new ArrayList<Condition>();

		try {
			props.add(new Condition(new ResourceProperty("Virtual", Boolean.TRUE, ResourceProperty.BOOLEAN)));
			props.add(new Condition(new ResourceProperty("PlatformManagerType", "DPSM", ResourceProperty.STRING)));
			set.add(props);
		} catch (ResourceException e) {
			throw new InvokerException("*** Exception occurred while creating ResourceProperty ***", e);
		} catch (RuleParserException e) {
			throw new InvokerException("*** Exception occurred while creating Condition ***", e);
		}

		final boolean INSTRUMENTED = false;
		final int LIMIT = -1;
		final String TARGET_TYPE_1 = "Server";

		// re-retrieve the servers with the properties needed for matching
		resources1 = retrieve.getFilteredResources(INSTRUMENTED, LIMIT, TARGET_TYPE_1, null,
				RuleUtils.conditionToPropertyArray(set));

		// The re-retrieval replaces the passed-in array, so from here on the servers examined are
		// those returned by the retriever, not the ones the caller passed.
		if (resources1 == null || resources1.length == 0) {
			MYLOGGER.info("No layer 1 Server instance re-retrieved. Nothing to be done");
			return resources1;
		}

		// Copies into a list so that matches can be removed while the array is still being
		// iterated.
		List<ResourceInstance> resultResources = new ArrayList<ResourceInstance>();
		for (ResourceInstance res : resources1) {
			resultResources.add(res);
		}

		for (ResourceInstance res : resources1) {
			DDFResult_Validation result = RuleUtils.matchResource(res, set);
			// Return code 0 is taken as a match of the condition set; any other code keeps the
			// server in the result.
			if (result.getReturnCode() == 0){
				// we already know this is a Polaris VM -- filter it out (from the results collection)
				MYLOGGER.info("Removing Polaris VM resource: \"" + res.getResourceName() + "\", " + res.getResourceId() + " from being scanned by rule 8");
				// List.remove works by equals, and the list holds the same references as the
				// array, so the matched entry is the one removed.
				resultResources.remove(res);
			}
		}

		// Returns null rather than an empty array when nothing is left to scan.
		if (resultResources.isEmpty()) {
			// nothing left for the queue, exit
			return null;
		} else {
			// clean up finished.
			return resultResources.toArray(new ResourceInstance[0]);
		}
	}

}
