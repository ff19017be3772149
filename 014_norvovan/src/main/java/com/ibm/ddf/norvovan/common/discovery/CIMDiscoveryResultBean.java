/*
 * Holds the outcome of one CIM discovery the same way as the CAS bean: a fixed CIMDiscoveryResult
 * code plus an optional port stored in resultDetails as "cim_port".
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class CIMDiscoveryResultBean extends DDFNorvoVanResult {

    public enum CIMDiscoveryResult {
        SLP_NO_RSP, SLP_RSP_RCV_VAL_FAILED, SLP_RSP_RCV_AGENT_CONN_ERR, SLP_RSP_RCV_NO_PERSISTED, UNKOWN, OK
    }
    
    public static String CIM_DISCOVERY_RESULT = "cim-discovery-result";
    public static String CIM_PREFIX_RESULT = "cim_";

    private CIMDiscoveryResult RC;
    public CIMDiscoveryResultBean(CIMDiscoveryResult RC) {
        this.RC=RC;
    }

    /**
     * Only this constructor records a port; the single-argument one puts no "cim_port" entry at
     * all.
     */
    public CIMDiscoveryResultBean(CIMDiscoveryResult RC, String port) {
        this.RC=RC;
        resultDetails.put(CIM_PREFIX_RESULT+"port", port);
    }

    public CIMDiscoveryResult getRC() {
        return RC;
    }

    public String getPort() {
        return resultDetails.get(CIM_PREFIX_RESULT+"port");
    }
}
