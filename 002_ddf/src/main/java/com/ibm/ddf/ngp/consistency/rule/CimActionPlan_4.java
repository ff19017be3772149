/*
 * For each IBMSD_SPComputerSystem in the rule's scope, follows CIM_HostedAccessPoint to its
 * CIM_IPProtocolEndpoint instances and requests only their two address properties. A system fails
 * if it has no endpoint or if any endpoint lacks both addresses. Every report names the SP system
 * rather than the endpoint, so a system with three blank endpoints receives three identical
 * messages.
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
 * Implementation of the CIM-4 rule.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_4 implements IActionPlan {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private final IDSRetrieve retrieve;

	/**
	 * Constructor for {@link CimActionPlan_4}
	 *
	 * @param retrieve
	 */
	public CimActionPlan_4(IDSRetrieve retrieve) {
		this.retrieve = retrieve;
	}

	/**
	 * Finds the IP protocol endpoints of each IBMSD_SPComputerSystem and checks
	 * that each has an IPv4 or IPv6 address.
	 */
	@Override
	public boolean execute(RuleRecord rule, ResourceProperty[] additionalProperties) throws InvokerException {
		MYLOGGER.info("Enter");
		boolean hasErrors = false;
		// Gather all the IBMSD_SPComputerSystem instances for this rule.
		ResourceInstance[] mps = retrieve.getFilteredResources(true, rule.getId(), "IBMSD_SPComputerSystem", null,
				null);
		if (mps != null) {
			for (ResourceInstance mp : mps) {
				// Check associated CIM_IPProtocolEndpoint instances.
				ResourceInstance[] ippes = retrieve.getRelatedResources("CIM_HostedAccessPoint", mp,
						"CIM_IPProtocolEndpoint", new ResourceProperty[] { new ResourceProperty("IPv6Address"),
								new ResourceProperty("IPv4Address") });
				// Null and empty results are both reported as no endpoint; only the else branch
				// walks the array.
				if ((ippes == null) || (ippes.length == 0)) {
					ReportFactory.generateReportMessage(rule.getId(), mp, "No CIM_IPProtocolEndpoint found",
							MessageSeverity.Error);
					hasErrors = true;
				} else {
					for (ResourceInstance ippe : ippes) {
						// Both casts assume string values; a property of another type would throw
						// ClassCastException.
						String ipv4 = (String) DDFUtilities.getPropValue(ippe, "IPv4Address");
						String ipv6 = (String) DDFUtilities.getPropValue(ippe, "IPv6Address");
						// An endpoint passes when either address is non-empty: an empty IPv4 with
						// a null IPv6 fails, while an empty IPv4 with an IPv6 value passes. Only
						// the presence of text is checked, not its format, so a string of spaces
						// passes.
						if (((ipv4 == null) || ipv4.isEmpty()) && ((ipv6 == null) || ipv6.isEmpty())) {
							ReportFactory.generateReportMessage(rule.getId(), mp,
									"Found CIM_IPProtocolEndpoint with both IPv4Address and IPv6Address empty",
									MessageSeverity.Error);
							hasErrors = true;
						}
					}
				}
			}
		}
		MYLOGGER.info("Exit");
		return !hasErrors;
	}
}
