/*
 * Checks the OperatingStatus of each IBMSD_ComputerSystem instance. It asks the injected
 * IDSRetrieve for those instances with OperatingStatus requested, then narrows the list again with
 * CimActionPlanUtils. It files one error report for each failing instance and returns true only if
 * no report was filed.
 */
package com.ibm.ddf.ngp.consistency.rule;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.IActionPlan;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_1 implements IActionPlan {

    private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private final IDSRetrieve retrieve;

    public CimActionPlan_1(IDSRetrieve retrieve) {
	this.retrieve = retrieve;
    }

    @Override
    public boolean execute(RuleRecord rule, ResourceProperty[] additionalProperties) throws InvokerException {

	MYLOGGER.info("Enter");

	boolean hasErrors = false;

	ResourceInstance[] nodes = retrieve.getFilteredResources(true, rule.getId(), "IBMSD_ComputerSystem", null, new ResourceProperty[] { new ResourceProperty(
			"OperatingStatus") });

	// The second filter drops any instance of another type and lowers the rule's scanned count
	// once for each. It returns null when nothing is left, which skips the loop and gives true.
	nodes = CimActionPlanUtils.returnOnlyComputerSystem(rule.getId(), nodes);

	if (nodes != null) {

	    for (final ResourceInstance resource : nodes) {

		final Integer value = (Integer) DDFUtilities.getPropValue(resource, "OperatingStatus");

		if (value != null) {
		    // The Integer is unboxed for these comparisons, so values are compared as numbers. For
		    // example, 2 files the report ending "set with: 2", while 7 or 16 pass.
		    if (value != 16 && value != 7) {
			ReportFactory.generateReportMessage(rule.getId(), resource, "OperatingStatus should either be set with 7 or 16 while set with: " + value,
					MessageSeverity.Error);
			hasErrors = true;
		    }
		} else {
		    ReportFactory.generateReportMessage(rule.getId(), resource, "OperatingStatus attribute is missing", MessageSeverity.Error);
		    hasErrors = true;
		}

	    }
	}

	MYLOGGER.info("Exit");

	return !hasErrors;
    }

}
