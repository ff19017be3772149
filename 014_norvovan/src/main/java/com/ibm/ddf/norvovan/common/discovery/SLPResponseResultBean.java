/*
 * Records how an SLP response was processed: an SLPResponseResult code naming a missing UID,
 * missing port, connect failure or unknown failure, or RESPONSE_OK, plus an optional port read
 * back by getPort.
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class SLPResponseResultBean extends DDFNorvoVanResult {

    public enum SLPResponseResult {
        RESPONSE_OK,
        RESPONSE_ERROR_MISSING_UID_ERROR,
        RESPONSE_ERROR_MISSING_PORT_ERROR,
        RESPONSE_ERROR_CONNECT_ERROR,
        RESPONSE_ERROR_UNKNOWN_ERROR
    }
    

    private SLPResponseResult RC;

    public SLPResponseResultBean(SLPResponseResult RC) {
        this.RC=RC;
    }

    public SLPResponseResultBean(SLPResponseResult RC,String port) {
        this.RC=RC;
        // This literal must match SLPHandleSingleIPResultBean.SLP_PORT for both beans to keep the
        // port under the same key.
        resultDetails.put("slp-port", port);
    }

    
    public SLPResponseResult getRC() {
        return RC;
    }

    public String getPort() {
        return resultDetails.get("slp-port");
    }
    
}
