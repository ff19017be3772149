/*
 * Reports whether handling one IP over SLP succeeded, as an SLPHandleSingleIPResult code set at
 * construction, with an optional port saved in the inherited resultDetails under SLP_PORT and read
 * back by getPort.
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class SLPHandleSingleIPResultBean extends DDFNorvoVanResult {

    public enum SLPHandleSingleIPResult {
        OK,
        NOT_CREATED_ERROR_CONNECT,
        NOT_CREATED_ERROR_UNKNOWN
    }
    
    private SLPHandleSingleIPResult RC;

    /**
     * Unprefixed key "slp-port", the same literal SLPResponseResultBean writes, so both beans
     * store their port under one key.
     */
    public static final String SLP_PORT = "slp-port";
    public static final String SLP_SINGLEIP_RESULT = "slp-ip-result";

    public SLPHandleSingleIPResultBean(SLPHandleSingleIPResult RC) {
        this.RC=RC;
    }
    
    public SLPHandleSingleIPResultBean(SLPHandleSingleIPResult RC, String port) {
        this.RC=RC;
        resultDetails.put(SLP_PORT, port);
    }

    
    public SLPHandleSingleIPResult getRC() {
        return RC;
    }

    public String getPort() {
        return resultDetails.get(SLP_PORT);
    }
    
    
    

}
