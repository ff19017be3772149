/*
 * Turns the access events of a processed log into the text that DDFNorvoVan prints after
 * ddfld_RC=success. It partitions the os_mep_accesses relation, picks one access by IP, then walks
 * that access's access-operations and appends one protocol result for each DCOM, SSH, CIM or CAS
 * event.
 */
package com.ibm.ddf.norvovan.access;

import com.ibm.ddf.norvovan.access.events.CASAccessEvent;
import com.ibm.ddf.norvovan.access.events.CIMAccessEvent;
import com.ibm.ddf.norvovan.access.events.DCOMAccessEvent;
import com.ibm.ddf.norvovan.access.events.OSMepAccessEvent;
import com.ibm.ddf.norvovan.access.events.SSHAccessEvent;
import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.ComputeRelationException;
import norvovan.base.Entity;
import norvovan.base.Log;
import norvovan.base.Relation;

public class AccessAnalysis {

   /**
    * Builds comma-separated "<protocol>_RC=<result>" pairs from the "os_mep_accesses" relation, for
    * the access whose AccessInfo names the given IP (the first access when ip is null).
    * Returns "" when no such access or no known protocol event is found or partitioning fails.
    */
   public static String getResults(Log log, String ip) {
        

        // Stays empty unless a known protocol event is found, and the caller prints ddfld_RC=fail
        // for an empty string.
        String results = "";
        StringBuffer sb = new StringBuffer();

        Relation accessRelation = log.getRelations().get("os_mep_accesses");

        try {
           
            List<Set<Entity>> accesses = accessRelation.partition();

            // The accesses of one partition share their AccessInfo, so the first entity stands for it.
            Entity accessEvent = null;
            Pattern ipInInfo = Pattern.compile("(?<![\\w.])" + Pattern.quote(String.valueOf(ip)) + "(?![\\w.])");
            for (Set<Entity> access : accesses) {
               Attribute info = access.iterator().next().getAttribute("AccessInfo");
               // Because && binds tighter than ||, a null ip takes the first partition whatever
               // its AccessInfo holds.
               if (ip == null || info != null && info.getValues().stream().anyMatch(v -> ipInInfo.matcher(v).find())) {
                  accessEvent = access.iterator().next();
                  break;
               }
            }
            // This is also false when no partition matched, since accessEvent is then still null.
            if (accessEvent instanceof OSMepAccessEvent) {

               // Get the protocol access operations of the os mep access
               Set<Entity> events = accessEvent.getRelation("access-operations");
               if (events != null) {
                  
                  boolean found = false;
                  
                  for (Entity sap : events ) {

                     Attribute resultAttr = sap.getAttribute("result");
                     // Only the first result value is used, and a missing attribute yields an
                     // empty code such as cim_RC=.
                     String RC = resultAttr == null ? "" : resultAttr.getValues().iterator().next();

                     if (sap instanceof DCOMAccessEvent) {
                        found = true;
                        
                        sb.append(",");
                        sb.append("dcom_RC=" + RC);
                    } else if (sap instanceof SSHAccessEvent) {
                        found = true;
                        
                        DDFNorvoVanResult res = ((SSHAccessEvent)sap).getResult();
                        
                        sb.append(",");
                        sb.append("ssh_RC=" + RC);
                        sb.append(",");
                        // SSH adds its result details as an extra comma-separated item after
                        // ssh_RC.
                        sb.append(res.getResultDetails());
                     } else if (sap instanceof CIMAccessEvent) {
                        found = true;
                        
                        sb.append(",");
                        sb.append("cim_RC=" + RC);
                     } else if (sap instanceof CASAccessEvent) {
                        found = true;
                        
                        sb.append(",");
                        sb.append("cas_RC=" + RC);
                     }
                  }
                  
                  if (found) {
                     // Drops the single leading comma, so ",dcom_RC=0,cim_RC=1" becomes
                     // "dcom_RC=0,cim_RC=1".
                     results = sb.substring(1);
                  }
               }
            }
            
        } catch (ComputeRelationException cre) {
           // A failed partition is only printed, so results stays empty and the caller reports
           // fail.
           cre.printStackTrace();
        }
        
        return results;
    }
}
