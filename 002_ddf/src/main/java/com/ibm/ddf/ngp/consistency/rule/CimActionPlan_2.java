/*
 * Checks that each IBMSD_SPComputerSystem selected for a rule has an ExternalManagementState of
 * exactly 3, and issues an Error report for each instance whose value differs or is missing. One
 * retrieval fetches the instances with only that property, the loop checks each, and the
 * accumulated flag decides the returned boolean.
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
 * Implementation of the CIM-2 rule.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_2 implements IActionPlan {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private final IDSRetrieve retrieve;

	/**
	 * Constructor for {@link CimActionPlan_2}
	 *
	 * @param retrieve
	 */
	public CimActionPlan_2(IDSRetrieve retrieve) {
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
		// Never reset inside the loop, so every instance is still examined and reported after the
		// first failure.
		boolean hasErrors = false;
		// Gather all the IBMSD_SPComputerSystem instances for this rule, with their ExternalManagementState.
		ResourceInstance[] mps = retrieve.getFilteredResources(true, rule.getId(), "IBMSD_SPComputerSystem", null,
				new ResourceProperty[] { new ResourceProperty("ExternalManagementState") });
		// A null result from the retrieval means no instances, so the method returns true.
		if (mps != null) {
			for (ResourceInstance mp : mps) {
				// The cast assumes an integer value; a property of another type would throw
				// ClassCastException here.
				Integer value = (Integer) DDFUtilities.getPropValue(mp, "ExternalManagementState");
				if (value != null) {
					// Reached only for non-null values, so unboxing cannot throw; for example, 2
					// yields the message ending "set with: 2".
					if (value != 3) {
						ReportFactory.generateReportMessage(rule.getId(), mp,
								"ExternalManagementState should be set with 3 while set with: " + value,
								MessageSeverity.Error);
						hasErrors = true;
					}
				} else {
					ReportFactory.generateReportMessage(rule.getId(), mp,
							"ExternalManagementState attribute is missing", MessageSeverity.Error);
					hasErrors = true;
				}
			}
		}
		MYLOGGER.info("Exit");
		return !hasErrors;
	}
}
