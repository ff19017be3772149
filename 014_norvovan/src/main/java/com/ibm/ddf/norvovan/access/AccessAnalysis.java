package com.ibm.ddf.norvovan.access;

import com.ibm.ddf.norvovan.access.events.CASAccessEvent;
import com.ibm.ddf.norvovan.access.events.CIMAccessEvent;
import com.ibm.ddf.norvovan.access.events.DCOMAccessEvent;
import com.ibm.ddf.norvovan.access.events.OSMepAccessEvent;
import com.ibm.ddf.norvovan.access.events.SSHAccessEvent;
import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

import java.util.List;
import java.util.Set;

import norvovan.base.Attribute;
import norvovan.base.ComputeRelationException;
import norvovan.base.Entity;
import norvovan.base.Log;
import norvovan.base.Relation;

public class AccessAnalysis {

	/**
	 * Partition the os_mep_accesses relation (OSMepAccessEvents)
	 * and collect the RC's of the access operations linked to the
	 * OSMepAccessEvent of the first group.
	 * @param log
	 * @return comma separated access RC's, or an empty string if none were found
	 */
	public static String getResults(Log log) {
		
		String results = "";
	    StringBuffer sb = new StringBuffer();
		Relation accessRelation = log.getRelations().get("os_mep_accesses");
		try {
			// Expects the relation to exist and the partition to have at least one group. Only
			// ComputeRelationException is caught here.
			List<Set<Entity>> accesses = accessRelation.partition(); 
			Entity accessEvent = accesses.get(0).iterator().next(); // For each OS MEP there is only 1 OSMepAccessEvent
			if (accessEvent instanceof OSMepAccessEvent) {
				Set<Entity> events = accessEvent.getRelation("access-operations");
				if (events!=null) {
					boolean found = false;
					for (Entity sap : events) { // Access operations of the OSMepAccessEvent, as defined in relation 'access-operations'
						Attribute resultAttr = sap.getAttribute("result");
						// Only the first value of the result attribute is used. A missing
						// attribute yields an empty RC, as in "dcom_RC=".
						String RC = (resultAttr == null ) ? "" : resultAttr.getValues().iterator().next();
						// Access RC's are taken from the result attribute of each access event

						if (sap instanceof DCOMAccessEvent) {
							found = true;
							// Every entry gets a leading comma, which substring(1) later drops.
							// For example, ",dcom_RC=0,cim_RC=1" becomes "dcom_RC=0,cim_RC=1".
							// Entry order follows the set's iteration.
							sb.append(",");
							sb.append("dcom_RC="+RC);
						} else if (sap instanceof SSHAccessEvent) {
							found = true;
							DDFNorvoVanResult res = ((SSHAccessEvent) sap).getResult();
							sb.append(",");
							sb.append("ssh_RC="+RC);
							sb.append(",");
							sb.append(res.getResultDetails());
						} else if (sap instanceof CIMAccessEvent) {
							found = true;
							sb.append(",");
							sb.append("cim_RC="+RC);
						} else if (sap instanceof CASAccessEvent) {
							found = true;
							sb.append(",");
							sb.append("cas_RC="+RC);
						}
					}
					// Only the four known event types set found, so other entities add nothing.
					if (found) {
						results = sb.substring(1);
					}
				}
			}
		} catch (ComputeRelationException cre) {
			// On failure the empty string is returned, which the caller reports as fail.
			cre.printStackTrace();
		}
				
		return results;
	}
}
