/*
 * Same shape as the CAS bean, but for CIM: the code stays in a field outside the map and the port
 * goes in under cim_port. As a result, getResultDetails reports only the port, such as
 * "cim_port=1234".
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class CIMDiscoveryResultBean extends DDFNorvoVanResult{
	public static final String CIM_DISCOVERY_RESULT = "cim-discovery-result";
	public static final String CIM_PREFIX_RESULT = "cim_";
	
	public enum CIMDiscoveryResult {SLP_NO_RSP, SLP_RSP_RCV_VAL_FAILED, SLP_RSP_RCV_NO_WBEM, SLP_RSP_RCV_AGENT_CONN_ERR, 
											SLP_RSP_RCV_NO_PERSISTED, UNKOWN, OK};
	
	private CIMDiscoveryResult RC;
	

	public CIMDiscoveryResultBean(CIMDiscoveryResult RC) {
		this.RC = RC;
	}
	

	public CIMDiscoveryResultBean(CIMDiscoveryResult RC, String port) {
		this.RC = RC;
		resultDetails.put("cim" + "_" + POSTFIX_PORT, port);
	}
	
	
	public CIMDiscoveryResult getRC() {
		return RC;
	}
	
	public String getPort() {
		// Returns null when no port was given to the constructor.
		return resultDetails.get("cim" + "_" + POSTFIX_PORT);
	}
	
	
}
