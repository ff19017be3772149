/*
 * Builds a comma-separated summary of discovery outcomes for one IP address from a norvovan Log.
 * getResults partitions the log's "discovery" relation into sets of events, takes the first set
 * whose events carry the requested ip-address, and appends one RC entry per CAS, CIM, SSH or DCOM
 * event it reads; CAS and CIM events also add their result details. A separator line for each set
 * visited goes to System.err.
 */
package com.ibm.ddf.norvovan.discovery;

import com.ibm.ddf.norvovan.common.discovery.CASDiscoveryResultBean;
import com.ibm.ddf.norvovan.common.discovery.CIMDiscoveryResultBean;
import com.ibm.ddf.norvovan.discovery.events.CASDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.CIMDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.DCOMDiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.DiscoveryEvent;
import com.ibm.ddf.norvovan.discovery.events.SSHDiscoveryEvent;

import java.util.List;
import java.util.Set;

import norvovan.base.Attribute;
import norvovan.base.ComputeRelationException;
import norvovan.base.Entity;
import norvovan.base.Log;
import norvovan.base.Relation;

public class DiscoveryAnalysis {

    /**
     * Returns "" when partition throws ComputeRelationException or when no set contains an event
     * for ip.
     */
    public static String getResults(Log log, String ip) {
        String results = "";

        StringBuffer sb = new StringBuffer();
        Relation discoveryRelation = log.getRelations().get("discovery");
        List<Set<Entity>> discoveries;
        try {
  	      discoveries = discoveryRelation.partition();
  	    } catch (ComputeRelationException cre) {
  	      return results;
  	    }
	    System.err.println();
	    // Each set is treated as one resource; the outer loop stops at the first set that produced
	    // a match.
	    for (Set<Entity> discovery : discoveries) {
	        System.err.println("==============================================================");
	        boolean found=false;
	        for (Entity entity : discovery) {
	            DiscoveryEvent discoveryEvent = (DiscoveryEvent) entity;
                Attribute ipAttr = discoveryEvent.getAttribute("ip-address");
                // Only the first value of the ip-address attribute is compared.
                String ipAddress = ipAttr.getValues().iterator().next();
                // A mismatch stops scanning this set, but entries already appended stay in sb and
                // found stays true.
                if (!ipAddress.equals(ip)) {
                    break;
                }
                found=true;
                Attribute result=null;
                if (discoveryEvent instanceof CASDiscoveryEvent) {
                    CASDiscoveryResultBean res = ((CASDiscoveryEvent)discoveryEvent).getResult();
                    // Every entry is written with a leading comma, which substring(1) strips once
                    // the summary is complete.
                    sb.append(",");
                    sb.append(CASDiscoveryResultBean.CAS_PREFIX_RESULT+"RC"+"="+res.getRC().toString());
                    // Details are appended only when non-empty, so no empty field follows the RC
                    // entry.
                    if (res.getResultDetails().length() > 0) {
                        sb.append(",");
                        sb.append(res.getResultDetails());
                    }
                } else if (discoveryEvent instanceof CIMDiscoveryEvent) {
                    CIMDiscoveryResultBean res = ((CIMDiscoveryEvent)discoveryEvent).getResult();
                    sb.append(",");
                    sb.append(CIMDiscoveryResultBean.CIM_PREFIX_RESULT+"RC"+"="+res.getRC().toString());
                    if (res.getResultDetails().length() > 0) {
                        sb.append(",");
                        sb.append(res.getResultDetails());
                    }
                } else if (discoveryEvent instanceof SSHDiscoveryEvent) {
                    // SSH and DCOM events are not read through a result bean; their RC is the
                    // first value of their result attribute.
                    result = discoveryEvent.getAttribute(SSHDiscoveryEvent.SSH_DISCOVERY_RESULT);
                    sb.append(",");
                    sb.append("ssh_RC="+result.getValues().iterator().next().toString());
                } else if (discoveryEvent instanceof DCOMDiscoveryEvent) {
                    result = discoveryEvent.getAttribute(DCOMDiscoveryEvent.DCOM_DISCOVERY_RESULT);
                    sb.append(",");
                    sb.append("dcom_RC="+result.getValues().iterator().next().toString());
                }
            }
            //there should be only one resource with this IP address
            if (found) {
                // E.g. a CAS event with RC OK and empty details, then a DCOM event with result
                // value v, leave ",cas_RC=OK,dcom_RC=v" in sb, returned as "cas_RC=OK,dcom_RC=v".
                results = sb.substring(1);
                break;
            }
        }
	    return results;
	}
}
