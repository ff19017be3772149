/*
 * Checks that each IBMSD_ComputerSystem selected for a rule has an OperatingStatus of 7 or 16, and
 * sends one Error report for every resource whose value differs or is absent. The retrieve service
 * returns the instances with only that property requested, the loop inspects them in turn, and a
 * flag gathered over the whole loop becomes the boolean result.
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

/**
 * Implementation of the CIM-1 rule.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_1 implements IActionPlan {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private final IDSRetrieve retrieve;

	/**
	 * Constructor for {@link CimActionPlan_1}
	 *
	 * @param retrieve
	 */
	public CimActionPlan_1(IDSRetrieve retrieve) {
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
		// Once set it is never cleared, so one failing node makes the result false while the
		// remaining nodes are still checked and reported.
		boolean hasErrors = false;
		// Get all the IBMSD_ComputerSystem instances for this rule, with their OperatingStatus.
		ResourceInstance[] nodes = retrieve.getFilteredResources(true, rule.getId(), "IBMSD_ComputerSystem", null,
				new ResourceProperty[] { new ResourceProperty("OperatingStatus") });
		// A null array is treated as nothing to check and yields true.
		if (nodes != null) {
			for (ResourceInstance resource : nodes) {
				Integer value = (Integer) DDFUtilities.getPropValue(resource, "OperatingStatus");
				// Tested before the comparison because unboxing a null Integer there would throw
				// NullPointerException.
				if (value != null) {
					// Example: a value of 5 is reported with the message ending "set with: 5",
					// while 7 and 16 pass without a report.
					if ((value != 16) && (value != 7)) {
						ReportFactory.generateReportMessage(rule.getId(), resource,
								"OperatingStatus should either be set with 7 or 16 while set with: " + value,
								MessageSeverity.Error);
						hasErrors = true;
					}
				} else {
					ReportFactory.generateReportMessage(rule.getId(), resource,
							"OperatingStatus attribute is missing", MessageSeverity.Error);
					hasErrors = true;
				}
			}
		}
		MYLOGGER.info("Exit");
		return !hasErrors;
	}
}
