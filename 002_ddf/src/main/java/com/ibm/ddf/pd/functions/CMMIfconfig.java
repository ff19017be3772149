/*
 * Queries a CMM component's network configuration through the cached CMM CLI invoker and publishes
 * its first network interface as state-record properties. invoke reads type, baynumber, subtype
 * and subbaynumber through Utils. It calls ifconfig for a bay, or for a sub-bay inside it. It then
 * writes the link-local IPv6 address, the IPv4 address, the first usable IPv6 address, a validity
 * flag for each and the two enabled flags. Every path returns "0"; success or failure is carried
 * by the result property, with causes logged or set as output and details.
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

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public final class CMMIfconfig implements IPDFunction {

	//LOGGER
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger() ;
	
    //OUTPUT
    private static final String OUTPUT_LLA_IPV6 = "lla_ipv6";
    private static final String OUTPUT_IPV4 = "ipv4";
    private static final String OUTPUT_IP6_VALID  = "ipv6_valid";
    private static final String OUTPUT_IP4_VALID  = "ipv4_valid";
    private static final String OUTPUT_IPV6 = "ipv6";
    private static final String OUTPUT_IPV4_ENABLED = "ipv4_enabled";
    private static final String OUTPUT_IPV6_ENABLED = "ipv6_enabled";
    
    /**
     * One shared instance, created on first request under the class lock; invoke keeps all
     * per-call data in locals and the passed state record.
     */
    private static IPDFunction instance = null;

    private CMMIfconfig(){};

    public synchronized static IPDFunction getInstance()
    {
      if(instance==null)
      {
         instance = new CMMIfconfig();
      }
      return instance;
    }

	@Override
	public String help() {
		 return "HELP: CMMIfconfig";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever){
		
		//RESULT OUTPUT
		StateRecordProperty result = new StateRecordProperty("result") ;
		result.setType(StateRecordProperty.TYPE.string) ;
		
		try {
			String type =  Utils.getStateRecordProperty(state.getProperty("type"), referenceRetriever);
			String bayNumber =  Utils.getStateRecordProperty(state.getProperty("baynumber"), referenceRetriever);
			String subType =  Utils.getStateRecordProperty(state.getProperty("subtype"), referenceRetriever);
			String subayNumber =  Utils.getStateRecordProperty(state.getProperty("subbaynumber"), referenceRetriever);
			
			// type and bay number are required; a missing one throws InvokerException, which the
			// catch below turns into a fail result.
			if(type==null || type.isEmpty() || bayNumber==null || bayNumber.isEmpty()){
				throw new InvokerException("*** At least one argument not supplied ***");
			}
			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();
			if (invoker != null) {
				NetworkSpec network;
				// The sub-bay query is used only when both subtype and subbaynumber are non-empty;
				// a subtype with an empty subbaynumber falls back to the plain bay query.
				if(subType==null || subType.isEmpty() || subayNumber==null || subayNumber.isEmpty()) {
                    network = (invoker.ifconfig(RootSpec.FlexCompType.getCompType(type), Integer.valueOf(bayNumber)));
					
				}
				else {
					network = (invoker.ifconfig(RootSpec.FlexCompType.getCompType(type), Integer.valueOf(bayNumber), 
							RootSpec.FlexCompType.getCompType(subType), Integer.valueOf(subayNumber)));
				}
				
                // Only the first interface in the list is read; an empty list throws
                // InvokerException and ends in a fail result.
                if (!network.getNetworkIfaces().isEmpty()) {
					NetworkIfaceSpec ifaceSpec = network.getNetworkIfaces().get(0);
					String lla = ifaceSpec.getLLAIPv6() ;
					StateRecordProperty llaipv6_valid = new StateRecordProperty("llaipv6_valid");
                    llaipv6_valid.setType(StateRecordProperty.TYPE.string);
                    // The link-local address is valid only when it is non-empty and begins with
                    // fe80, so fe80::1 gives true and 2001:db8::1 gives false.
                    if ((lla.isEmpty()) || !lla.startsWith("fe80")){
                        llaipv6_valid.setSimpleValue("false");
                    } else {
                        llaipv6_valid.setSimpleValue("true");
					}
                    state.addProperty(llaipv6_valid);
					
                    StateRecordProperty propBean = new StateRecordProperty(OUTPUT_LLA_IPV6);
                    propBean.setType(StateRecordProperty.TYPE.string);
                    propBean.setSimpleValue(lla);
					state.addProperty(propBean);
					
                    String ipv4 = ifaceSpec.getIPv4();
                    StateRecordProperty ipv4_valid = new StateRecordProperty(OUTPUT_IP4_VALID);
                    // A null or empty IPv4 address is published as an empty string with ipv4_valid
                    // false.
                    if ((ipv4 == null) || ipv4.isEmpty()) {
                        ipv4_valid.setSimpleValue("false");
                        ipv4 = "";
                    } else {
                        ipv4_valid.setSimpleValue("true");
                    }
                    state.addProperty(ipv4_valid);

                    propBean = new StateRecordProperty(OUTPUT_IPV4);
                    propBean.setType(StateRecordProperty.TYPE.string);
                    propBean.setSimpleValue(ipv4);
                    state.addProperty(propBean);
                    
                    StateRecordProperty ipv6_valid = new StateRecordProperty(OUTPUT_IP6_VALID);
                    ipv6_valid.setType(StateRecordProperty.TYPE.string);

                    propBean = new StateRecordProperty(OUTPUT_IPV6);
                    propBean.setType(StateRecordProperty.TYPE.string);

                    // use the first usable IPv6 address
                    List<IPv6Spec> v6Specs = ifaceSpec.getIPv6();
                    String ipv6 = "";
                    // Stops at the first address that is not null, empty or the unspecified
                    // address ::; for the list [::, 2001:db8::1] the second one is published with
                    // ipv6_valid true.
                    for (IPv6Spec ipv6Spec : v6Specs) {
                        ipv6 = ipv6Spec.getIpaddress();
                        if ((ipv6 == null) || ipv6.isEmpty() || ipv6.equals("::")) {
                            continue;
                        }
                        ipv6_valid.setSimpleValue("true");
                        state.addProperty(ipv6_valid);
                        
                        propBean.setSimpleValue(ipv6);
                        state.addProperty(propBean);
                        break;
                    }
                    
                    // ipv6_valid is present here only if the loop found a usable address;
                    // otherwise the flag and the address are added now as false and an empty
                    // string.
                    if (state.getProperty(OUTPUT_IP6_VALID) == null) {
                        ipv6_valid.setSimpleValue("false");
                        state.addProperty(ipv6_valid);
                        
                        propBean.setSimpleValue("");
                        state.addProperty(propBean);
                    }
                
                    // The enabled flags come straight from the interface bean as the strings true
                    // or false, whether or not an address was found.
                    propBean = new StateRecordProperty(OUTPUT_IPV4_ENABLED);
                    propBean.setType(StateRecordProperty.TYPE.string);
                    propBean.setSimpleValue(String.valueOf(ifaceSpec.isIpv4Enabled()));
                    state.addProperty(propBean);
                    
                    propBean = new StateRecordProperty(OUTPUT_IPV6_ENABLED);
                    propBean.setType(StateRecordProperty.TYPE.string);
                    propBean.setSimpleValue(String.valueOf(ifaceSpec.isIpv6Enabled()));
                    state.addProperty(propBean);
					
					result.setSimpleValue("success");
					state.addProperty(result);
										
					return "0" ;
				}
				else{
					throw new InvokerException("*** Emty network interface bean ***");
				}
			} else {
				// Without a cached invoker the step fails without throwing and sets output and
				// details for the user.
				result.setSimpleValue("fail");
				state.addProperty(result);
				state.setOutput("Failed to connect to the CMM") ;
				state.setDetails("Refer to logs for more details") ;
				return "0";
				
			}
		} catch (InvokerException e) {
			// CLI failures, missing arguments and an empty interface list all end here; the step
			// still returns 0 with result fail.
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to failure in CMM ifconfig CLI ***", e) ;
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		}
        catch (IllegalArgumentException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an IllegalArgumentException ***", e) ;
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		}
	}
}
