package com.ibm.ddf.ngp.consistency.rule;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility to create filtered runtime model results so that only IBMSD_ComputerSystem resources
 * are processed by a CIM rule id.
 */

@Copyright("\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlanUtils {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Filters a set of runtime model resources instance to return only IBMSD_ComputerSystem nodes.
     * Based on a current rule being processed.
     *
     * @param ruleId a rule Id
     * @param nodes a set of resources under the model to filter
     * @return set of resource instances to be evaluated by the current rule, or null if none remain.
     */
    public static ResourceInstance[] returnOnlyComputerSystem(int ruleId, ResourceInstance[] nodes) {

	// All nodes are copied first and the ones of other types are then removed. The scanned count
	// for ruleId drops by one for each removed node. For example, 5 nodes with 2 of another type
	// leave 3 nodes and lower the count by 2.
	final List<ResourceInstance> result_list = new ArrayList<ResourceInstance>();

	/* If no resources for that type, just return it */
	if (nodes != null) {
	    /* Copy the nodes to be filtered into the result collection */
	    for (final ResourceInstance node : nodes) {
		result_list.add(node);
	    }

	    /* Do the filtering based on the collection */
	    for (final ResourceInstance node : nodes) {
		// The match is exact and case-sensitive. A node whose type is null is removed too.
		if (!"IBMSD_ComputerSystem".equals(node.getResourceType())) {
		    MYLOGGER.log(Level.FINEST, "Removing CIM resource instance " + node + " from being processed by CIM rule ID " + ruleId);
		    result_list.remove(node);

		    /* decrement the total scanned count for the removed resource */
		    ReportFactory.setTotalScannedResources(ruleId, ReportFactory.getTotalScannedResources(ruleId) - 1);
		}
	    }
	}

	// Null input, empty input, or every node removed all give null rather than an empty array, so
	// callers must check for null.
	return (result_list == null || result_list.isEmpty()) ? null : result_list.toArray(new ResourceInstance[0]);
    }

}
