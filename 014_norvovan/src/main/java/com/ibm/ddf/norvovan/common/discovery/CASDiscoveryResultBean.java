/*
 * Holds the outcome of one CAS discovery: a CASDiscoveryResult code fixed at construction and,
 * optionally, a port kept in the inherited resultDetails under the key "cas_port", which getPort
 * reads back.
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class CASDiscoveryResultBean extends DDFNorvoVanResult {

    public enum CASDiscoveryResult {
        SLP_NO_RSP, SLP_RSP_RCV_VAL_FAILED, SLP_RSP_RCV_AGENT_CONN_ERR, SLP_RSP_RCV_NO_PERSISTED, UNKOWN, OK
    }
    
    public static String CAS_DISCOVERY_RESULT = "cas-discovery-result";
    /**
     * Also prefixes the "cas_RC" entry that DiscoveryAnalysis writes into its summary, so CAS
     * entries stay apart from CIM ones.
     */
    public static String CAS_PREFIX_RESULT = "cas_";
    
    private CASDiscoveryResult RC;
    public CASDiscoveryResultBean(CASDiscoveryResult RC) {
        this.RC=RC;
    }

    public CASDiscoveryResultBean(CASDiscoveryResult RC, String port) {
        this.RC=RC;
        resultDetails.put(CAS_PREFIX_RESULT+"port", port);
    }

    
    public CASDiscoveryResult getRC() {
        return RC;
    }

    public String getPort() {
        return resultDetails.get(CAS_PREFIX_RESULT+"port");
    }
}
