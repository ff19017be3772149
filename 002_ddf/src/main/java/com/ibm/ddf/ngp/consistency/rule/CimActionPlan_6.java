/*
 * Requires each IBMSD_ComputerSystem in the rule's scope to be linked to at least one
 * IBMSD_PhysicalPackage through CIM_ComputerSystemPackage, and reports an Error against every node
 * that has none. Nodes are fetched once and then queried one by one, and the method returns true
 * only when no node was reported.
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

/**
 * Implementation of the CIM-6 rule.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_6 implements IActionPlan {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private final IDSRetrieve retrieve;

	/**
	 * Constructor for {@link CimActionPlan_6}
	 *
	 * @param retrieve
	 */
	public CimActionPlan_6(IDSRetrieve retrieve) {
		this.retrieve = retrieve;
	}

	@Override
	public boolean execute(RuleRecord rule, ResourceProperty[] additionalProperties) throws InvokerException {
		MYLOGGER.info("Enter");
		// Never reset, so later nodes are still checked after a failure.
		boolean hasErrors = false;
		// Get all the IBMSD_ComputerSystem instances for this rule.
		ResourceInstance[] nodes = retrieve.getFilteredResources(true, rule.getId(), "IBMSD_ComputerSystem", null, null);
		if (nodes != null) {
			for (ResourceInstance resource : nodes) {
				// Check associated IBMSD_PhysicalPackage instances.
				ResourceInstance[] instances = retrieve.getRelatedResources("CIM_ComputerSystemPackage", resource,
						"IBMSD_PhysicalPackage", null);

				// Null and empty results count as no package; any count of one or more passes, so
				// two packages produce no report.
				if ((instances == null) || (instances.length == 0)) {
					ReportFactory.generateReportMessage(rule.getId(), resource,
							"Resource failed validation: No IBMSD_PhysicalPackage associated via CIM_ComputerSystemPackage",
							MessageSeverity.Error);
					hasErrors = true;
				}
			}
		}
		MYLOGGER.info("Exit");
		// Also true when the node query returned null and no node was examined.
		return !hasErrors;
	}
}
