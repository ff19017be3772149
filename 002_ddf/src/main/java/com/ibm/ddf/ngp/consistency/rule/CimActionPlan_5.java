/*
 * Validates each IBMSD_IOModuleComputerSystem in the rule's scope with two independent checks. Its
 * CIM_IPProtocolEndpoint instances, reached through CIM_HostedAccessPoint, must exist, and each
 * must carry a non-empty IPv4Address or IPv6Address. Its CIM_EthernetPort instances, reached
 * through CIM_SystemDevice, must exist, and each must carry a usable PermanentAddress. Both checks
 * run for every module even after a failure, so one module can collect several Error reports, all
 * filed against the module.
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
 * Implementation of the CIM-5 rule.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CimActionPlan_5 implements IActionPlan {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private final IDSRetrieve retrieve;

	/**
	 * Constructor for {@link CimActionPlan_5}
	 *
	 * @param retrieve
	 */
	public CimActionPlan_5(IDSRetrieve retrieve) {
		this.retrieve = retrieve;
	}

	/**
	 * Returns true only when no module produced a report, which includes the case where the module
	 * query returns null.
	 */
	@Override
	public boolean execute(RuleRecord rule, ResourceProperty[] additionalProperties) throws InvokerException {
		MYLOGGER.info("Enter");
		boolean hasErrors = false;
		ResourceInstance[] resources = retrieve.getFilteredResources(true, rule.getId(),
				"IBMSD_IOModuleComputerSystem", null, null);
		if (resources != null) {
			for (ResourceInstance resource : resources) {
				// Check associated CIM_IPProtocolEndpoint instances.
				ResourceInstance[] ippes = retrieve.getRelatedResources("CIM_HostedAccessPoint", resource,
						"CIM_IPProtocolEndpoint", new ResourceProperty[] { new ResourceProperty("IPv6Address"),
								new ResourceProperty("IPv4Address") });
				// Null and empty results are both treated as having no endpoint.
				if ((ippes == null) || (ippes.length == 0)) {
					ReportFactory.generateReportMessage(rule.getId(), resource, "No CIM_IPProtocolEndpoint found",
							MessageSeverity.Error);
					hasErrors = true;
				} else {
					for (ResourceInstance ippe : ippes) {
						String ipv4 = (String) DDFUtilities.getPropValue(ippe, "IPv4Address");
						String ipv6 = (String) DDFUtilities.getPropValue(ippe, "IPv6Address");
						// Fails only when both addresses are null or empty; one non-empty address
						// is enough.
						if (((ipv4 == null) || ipv4.isEmpty()) && ((ipv6 == null) || ipv6.isEmpty())) {
							ReportFactory.generateReportMessage(rule.getId(), resource,
									"Found CIM_IPProtocolEndpoint with both IPv4Address and IPv6Address empty",
									MessageSeverity.Error);
							hasErrors = true;
						}
					}
				}
				// Check associated CIM_EthernetPort instances.
				ResourceInstance[] ethernets = retrieve.getRelatedResources("CIM_SystemDevice", resource,
						"CIM_EthernetPort", new ResourceProperty[] { new ResourceProperty("PermanentAddress") });
				// Runs whatever the endpoint check found, so a module can be reported for both its
				// endpoints and its ports.
				if ((ethernets == null) || (ethernets.length == 0)) {
					ReportFactory.generateReportMessage(rule.getId(), resource, "No CIM_EthernetPort found",
							MessageSeverity.Error);
					hasErrors = true;
				} else {
					for (ResourceInstance ethernet : ethernets) {
						String macAddress = (String) DDFUtilities.getPropValue(ethernet, "PermanentAddress");
						// Checked first so that equals below is never called on null; an empty
						// string counts as missing.
						if ((macAddress == null) || macAddress.isEmpty()) {
							ReportFactory.generateReportMessage(rule.getId(), resource,
									"PermanentAddress attribute is missing", MessageSeverity.Error);
							hasErrors = true;
						} else if (macAddress.equals("00:00:00:00:00:00")) {
							ReportFactory.generateReportMessage(rule.getId(), resource,
									"PermanentAddress attribute not valid [" + macAddress + "]", MessageSeverity.Error);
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
