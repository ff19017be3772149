/*
 * Verifies that each IBMSD_ComputerSystem in the rule's scope has exactly one
 * IBMSD_SPComputerSystem related to it through the CIM_SystemComponent association. Nodes are
 * fetched once, then one related-resource lookup is made per node, so the number of calls grows
 * with the node count. Each node with zero or several related instances gets its own Error report,
 * and the method returns true only when none was reported.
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
 * Implementation of the CIM-3 rule.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_3 implements IActionPlan {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private final IDSRetrieve retrieve;

	/**
	 * Constructor for {@link CimActionPlan_3}
	 *
	 * @param retrieve
	 */
	public CimActionPlan_3(IDSRetrieve retrieve) {
		this.retrieve = retrieve;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.ddf.consistency.rule.IActionPlan#execute(com.ibm.ddf.consistency
	 * .rule.RuleRecord,
	 * com.ibm.ddf.resource.ResourceProperty[])
	 */
	@Override
	public boolean execute(RuleRecord rule, ResourceProperty[] additionalProperties) throws InvokerException {
		MYLOGGER.info("Enter");
		boolean hasErrors = false;
		// Get all the IBMSD_ComputerSystem instances for this rule.
		ResourceInstance[] nodes = retrieve.getFilteredResources(true, rule.getId(), "IBMSD_ComputerSystem", null, null);
		if (nodes != null) {
			for (ResourceInstance resource : nodes) {
				// Exactly one IBMSD_SPComputerSystem must be associated via CIM_SystemComponent.
				ResourceInstance[] instances = retrieve.getRelatedResources("CIM_SystemComponent", resource,
						"IBMSD_SPComputerSystem", null);

				// A null result and an empty array are handled alike, both counting as no related
				// instance.
				if ((instances == null) || (instances.length == 0)) {
					ReportFactory.generateReportMessage(rule.getId(), resource,
							"Resource failed validation: No IBMSD_SPComputerSystem associated via CIM_HostedAccessPoint",
							MessageSeverity.Error);
					hasErrors = true;
				} else if (instances.length != 1) {
					ReportFactory.generateReportMessage(rule.getId(), resource,
							"Resource failed validation: More then one IBMSD_SPComputerSystem associated via CIM_HostedAccessPoint",
							MessageSeverity.Error);
					hasErrors = true;
				}
			}
		}
		MYLOGGER.info("Exit");
		// Also true when the node query returned null, since the loop then never runs.
		return !hasErrors;
	}
}
