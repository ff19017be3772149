/*
 * Runs the CMM ifconfig CLI for a component chosen by type and bay number, optionally narrowed by
 * subtype and sub-bay number, and publishes the first reported network interface as state
 * properties. The arguments are resolved through Utils.getStateRecordProperty, and the invoker
 * comes from DDFCache. On success it adds lla_ipv6, ipv4, ipv6, ipv4_enabled and ipv6_enabled,
 * with "SMDF_EMPTY" for missing addresses, then "result" = "success". Each handled path returns
 * "0"; failure is signalled only by "result" = "fail".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.IPv6Spec;
import com.ibm.ddf.ngp.invokers.NetworkIfaceSpec;
import com.ibm.ddf.ngp.invokers.NetworkSpec;
import com.ibm.ddf.ngp.invokers.RootSpec;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n" +
	       "(C) Copyright Northwind Systems 2013 All Rights Reserved.\n\n" +
	       "US Government Users Restricted Rights - Use, duplication or\n" +
	       "disclosure restricted by GSA ADP Schedule Contract with\n" +
	       "Northwind Systems\n\n\n")    
public final class CMMIfconfig implements IPDFunction {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private static final String OUTPUT_LLA_IPV6          = "lla_ipv6";
	private static final String OUTPUT_IPV4              = "ipv4";
	private static final String OUTPUT_IPV6              = "ipv6";
	private static final String OUTPUT_IPV4_ENABLED      = "ipv4_enabled";
	private static final String OUTPUT_IPV6_ENABLED      = "ipv6_enabled";
	
	/**
	 * Single shared instance, created lazily by the synchronized getInstance.
	 */
	private static IPDFunction instance = null;

	private CMMIfconfig() {
		// do nothing
	}

	public synchronized final static IPDFunction getInstance() {
		if (instance == null) {
			instance = new CMMIfconfig();
		}

		return instance;
	}

	@Override
	public String help() {
		// returns a description of what the function does with its arguments
		return "HELP: CMMIfconfig";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		// stores the value of the invocation of CMM's ifconfig CLI function
		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);

		try {
			// extracts the arguments of the function from the state that the
			// function is part of
			String type     = Utils.getStateRecordProperty(state.getProperty("type"),
					                                       referenceRetriever);
			String bayNumber   = Utils.getStateRecordProperty(state.getProperty("baynumber"),
					                                       referenceRetriever);
			String subType = Utils.getStateRecordProperty(state.getProperty("subtype"),
					                                       referenceRetriever);
			String subbayNumber     = Utils.getStateRecordProperty(state.getProperty("subbaynumber"),
					                                       referenceRetriever);
			
			// Type and bay number are required and subtype and sub-bay are optional; a missing one
			// lands in the IllegalArgumentException handler below.
			if ((type == null) || (type.isEmpty())
					|| (bayNumber == null) || (bayNumber.isEmpty())) {
				throw new IllegalArgumentException("*** At least one argument not supplied ***");
			}

			// retrieves CMM invoker
			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();

			if (invoker != null) {
				NetworkSpec network;
				
				// The four-argument call is used only when both subtype and sub-bay number are
				// present; if only one is given, it is ignored and the two-argument call is made.
				if ((subType != null) && (!subType.isEmpty()) && (subbayNumber != null) && (!subbayNumber.isEmpty())) {
					// A non-numeric bay such as "a1" makes Integer.valueOf throw
					// NumberFormatException, an IllegalArgumentException, so it ends in that
					// handler with "fail".
					network = invoker.ifconfig(RootSpec.FlexCompType.getCompType(type), Integer.valueOf(bayNumber),
							                       RootSpec.FlexCompType.getCompType(subType), Integer.valueOf(subbayNumber));
				}
				else {
					network = invoker.ifconfig(RootSpec.FlexCompType.getCompType(type), Integer.valueOf(bayNumber));
				}
				
				// An empty interface list becomes an InvokerException, so it is reported as "fail"
				// like a CLI failure.
				if (network.getNetworkIfaces().isEmpty())
					throw new InvokerException("*** Emty network interface bean ***");
				
				// uses the first network interface reported by the CMM
				NetworkIfaceSpec ifaceSpec = (NetworkIfaceSpec) network.getNetworkIfaces().get(0);
				
				String lla = ifaceSpec.getLLAIPv6();
				
				if (lla == null || lla.isEmpty()) {
					// "SMDF_EMPTY" replaces a null or empty value so the property always has a
					// non-empty value.
					lla = "SMDF_EMPTY";
				}
				
				StateRecordProperty propBean = new StateRecordProperty(OUTPUT_LLA_IPV6);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(lla);
				state.addProperty(propBean);
				
				String ipv4 = ifaceSpec.getIPv4();
				
				if (ipv4 == null || ipv4.isEmpty()) {
					ipv4 = "SMDF_EMPTY";
				}
				
				propBean = new StateRecordProperty(OUTPUT_IPV4);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(ipv4);
				state.addProperty(propBean);

				// This one property object is added exactly once, either inside the loop or in the
				// fallback after it.
				propBean = new StateRecordProperty(OUTPUT_IPV6);
				propBean.setType(StateRecordProperty.TYPE.string);
				
				List<IPv6Spec> v6Specs = ifaceSpec.getIPv6();
				String ipv6 = "";
				boolean found = false;
				
				for (IPv6Spec ipv6Spec : v6Specs) {
					ipv6 = ipv6Spec.getIpaddress();
					
					// Takes the first address that is not null, empty or "::" (the unspecified
					// address); for ["::", "2001:db8::5"] it picks "2001:db8::5".
					if (ipv6 != null && !ipv6.isEmpty() && !ipv6.equals("::")) {
						propBean.setSimpleValue(ipv6);
						state.addProperty(propBean);
						found = true;
						break;
					}
				}
				
				if (!found) {
					// no usable ipv6 address was found
					propBean.setSimpleValue("SMDF_EMPTY");
					state.addProperty(propBean);
				}
				
				propBean = new StateRecordProperty(OUTPUT_IPV4_ENABLED);
				propBean.setType(StateRecordProperty.TYPE.string);
				// The flags are stored as the strings "true" or "false".
				propBean.setSimpleValue(String.valueOf(ifaceSpec.isIpv4Enabled()));
				state.addProperty(propBean);
				
				propBean = new StateRecordProperty(OUTPUT_IPV6_ENABLED);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(String.valueOf(ifaceSpec.isIpv6Enabled()));
				state.addProperty(propBean);
				
				result.setSimpleValue("success");
				state.addProperty(result);
				
				return "0";
			} else {
				// failed to retrieve CMM invoker
				result.setSimpleValue("fail");
				state.addProperty(result);

				state.setOutput("Failed to connect to the CMM");
				state.setDetails("Refer to logs for more details");

				// Still returns "0", so callers must read "result" to detect the failure.
				return "0";
			}
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING,
					     "*** Step completed with error due to failure in CMM ifconfig CLI ***",
					     e);

			result.setSimpleValue("fail");
			state.addProperty(result);

			return "0";
		} catch (IllegalArgumentException e) {
			MYLOGGER.log(Level.WARNING,
					     "*** Step completed with error due to an IllegalArgumentException ***",
					     e);
			
			result.setSimpleValue("fail");
			state.addProperty(result);

			return "0";
		}
	}

}
