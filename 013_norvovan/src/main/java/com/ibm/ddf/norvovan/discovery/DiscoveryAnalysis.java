/*
 * Builds a comma-separated summary of discovery outcomes for one IP address from a norvovan Log.
 * getResults partitions the log's discovery relation and finds the first partition whose events
 * carry the requested ip-address. It turns each event there into prefix_RC=value pairs and adds
 * the detail pairs of the CAS and CIM result beans. A separator line is printed to standard error
 * for each partition visited.
 */
package com.ibm.ddf.norvovan.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanConstants;
import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;
import com.ibm.ddf.norvovan.common.discovery.CASDiscoveryResultBean;
import com.ibm.ddf.norvovan.common.discovery.CIMDiscoveryResultBean;
import com.ibm.ddf.norvovan.discovery.events.CASDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.CIMDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.DCOMDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.DiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.SLPNotEnabledEvent;
import com.ibm.ddf.norvovan.discovery.events.SSHDiscoveryEvent;

import java.util.List;
import java.util.Set;

import norvovan.base.Attribute;
import norvovan.base.ComputeRelationException;
import norvovan.base.Entity;
import norvovan.base.Log;
import norvovan.base.Relation;

public class DiscoveryAnalysis {
	public static String getResults(Log log, String ip) {
		String results = "";
		StringBuffer sb = new StringBuffer();
		
		Relation discoveryRelation = (Relation) log.getRelations().get(
				DDFNorvoVanConstants.DISCOVERY_EVENT);
		
		List<Set<Entity>> discoveries;
		try {
			// If the relation cannot be partitioned, the empty string is returned and nothing is
			// printed.
			discoveries = discoveryRelation.partition();
		} catch(ComputeRelationException cre) {
			return results;
		}

		System.err.println();
		for (Set<Entity> discovery : discoveries) {
			
			System.err.println("==============================================================");
			
			boolean found = false;
			for (Entity entity : discovery) {
				DiscoveryEvent discoveryEvent = (DiscoveryEvent) (Object) entity;
				
				//0. check first if this partition is of interest
				Attribute ipAttr = discoveryEvent.getAttribute(DDFNorvoVanConstants.IP_ADDRESS);
				// Only the first value of the ip-address attribute is compared.
				String ipAddress = (String)ipAttr.getValues().iterator().next();
				
				if(!ipAddress.equals(ip)) {
					// Every append happens after a match sets found, and a partition with found
					// set ends the search. The buffer therefore only ever holds pairs from the
					// partition that is returned.
					break;
				} else {
					found = true;
				}
				
				Attribute result = null;
				
				//1. slpNotEnabledEvent
				if(discoveryEvent instanceof SLPNotEnabledEvent) {
        			sb.append(",");
        			// SLP not being enabled is reported as SLP_NO_RSP for both CAS and CIM, giving
        			// "cas_RC=SLP_NO_RSP,cim_RC=SLP_NO_RSP".
        			sb.append(CASPREFIX + "_" + DDFNorvoVanResult.POSTFIX_RC + "=" +  CASDiscoveryResultBean.CASDiscoveryResult.SLP_NO_RSP.toString());
        			
        			sb.append(",");
        			sb.append(CIMPREFIX + "_" + DDFNorvoVanResult.POSTFIX_RC + "=" +  CIMDiscoveryResultBean.CIMDiscoveryResult.SLP_NO_RSP.toString());
        			
        			continue;
				}
				
		
				//2. cas_discovery
				if(discoveryEvent instanceof CASDiscoveryEvent) {
					CASDiscoveryResultBean res = ((CASDiscoveryEvent)discoveryEvent).getResult();
        			sb.append(",");
        			// The code comes from getRC because the bean keeps it outside its map. Details
        			// such as cas_port follow only when present, giving "cas_RC=OK,cas_port=1234".
        			sb.append(CASPREFIX + "_" + DDFNorvoVanResult.POSTFIX_RC + "=" +  res.getRC().toString());
        			
        			if(res.getResultDetails().length() > 0) {
        				sb.append(",");
        				sb.append(res.getResultDetails());
        			}
        			
					continue;
				}
				
				//3. cim_discovery
				if(discoveryEvent instanceof CIMDiscoveryEvent) {
					CIMDiscoveryResultBean res = ((CIMDiscoveryEvent)discoveryEvent).getResult();
        			sb.append(",");
        			sb.append(CIMPREFIX + "_" + DDFNorvoVanResult.POSTFIX_RC + "=" +  res.getRC().toString());
        			
        			if(res.getResultDetails().length() > 0) {
        				sb.append(",");
        				sb.append(res.getResultDetails());
        			}
        			
					continue;
				}
				
				//4. ssh_discovery
				if(discoveryEvent instanceof SSHDiscoveryEvent) {
					result = discoveryEvent.getAttribute(SSHDiscoveryEvent.SSH_DISCOVERY_RESULT);
					
        			sb.append(",");
        			// SSH and DCOM outcomes are read as the first string value of their result
        			// attribute rather than from a bean.
        			sb.append(SSHPREFIX + "_" + DDFNorvoVanResult.POSTFIX_RC + "=" +  ((String)result.getValues().iterator().next()).toString());
					
					continue;
				}
				
				//5. dcom_discovery
				if(discoveryEvent instanceof DCOMDiscoveryEvent) {
					result = discoveryEvent.getAttribute(DCOMDiscoveryEvent.DCOM_DISCOVERY_RESULT);
					
        			sb.append(",");
        			sb.append(DCOMPREFIX + "_" + DDFNorvoVanResult.POSTFIX_RC + "=" +  ((String)result.getValues().iterator().next()).toString());
				}
				
			}
			
			if (found) {
				// Drops the comma before the first pair and stops at the first matching partition.
				results = sb.substring(1);
				break;
			}
		}

		// return the results
		return results;
	}
	
	/**
	 * Prefixes for the RC keys; cas gives cas_RC.
	 */
	private static final String CASPREFIX = "cas";
	private static final String CIMPREFIX = "cim";
	private static final String SSHPREFIX = "ssh";
	private static final String DCOMPREFIX = "dcom";
}
