/*
 * Requires every IBMSD_ComputerSystem to have at least one IBMSD_PhysicalPackage, reached through
 * CIM_ComputerSystemPackage. The instances come from the injected IDSRetrieve and are narrowed by
 * CimActionPlanUtils before each one is queried. An instance with none related files an error
 * report, and the method returns true only if no report was filed.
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

import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_6 implements IActionPlan {

    private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private final IDSRetrieve retrieve;

    public CimActionPlan_6(IDSRetrieve retrieve) {
	this.retrieve = retrieve;
    }

    @Override
    public boolean execute(RuleRecord rule, ResourceProperty[] additionalProperties) throws InvokerException {

	MYLOGGER.info("Enter");

	boolean hasErrors = false;

	ResourceInstance[] nodes = retrieve.getFilteredResources(true, rule.getId(), "IBMSD_ComputerSystem", null, null);

	nodes = CimActionPlanUtils.returnOnlyComputerSystem(rule.getId(), nodes);

	// A null list means no computer systems remained after filtering; the checks are skipped and
	// the method returns true.
	if (nodes != null) {

	    for (final ResourceInstance resource : nodes) {

		final ResourceInstance[] instances = retrieve.getRelatedResources("CIM_ComputerSystemPackage", resource, "IBMSD_PhysicalPackage", null);

		// Unlike the single-match check in CimActionPlan_3, any count of one or more passes here.
		// Null and an empty array both count as none.
		if (instances == null || instances.length == 0) {
		    ReportFactory.generateReportMessage(rule.getId(), resource,
				    "Resource failed validation: No IBMSD_PhysicalPackage associated via CIM_ComputerSystemPackage", MessageSeverity.Error);
		    hasErrors = true;
		}
	    }
	}

	MYLOGGER.info("Exit");

	return !hasErrors;
    }
}
