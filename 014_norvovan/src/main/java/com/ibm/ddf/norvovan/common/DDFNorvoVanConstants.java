/*
 * String constants shared by the tool: the operation names and command-line option names read by
 * the entry point, plus attribute, event and result keys used when reading log entities.
 */
package com.ibm.ddf.norvovan.common;

public class DDFNorvoVanConstants {
	//Operations
	public static final String OPERATION_GETMS="getms";
	/**
	 * Operations are compared with equals, so they must be given in exactly this lowercase form,
	 * unlike the option names below.
	 */
	public static final String OPERATION_DISCOVERY="discovery";
	public static final String OPERATION_INVENTORY="inventory";
	public static final String OPERATION_ACCESS="access";
	
	//Input arguments
	public static final String ARG_LOG_DIR="-directory";
	/**
	 * Option names are matched with equalsIgnoreCase. Every option except -suppress expects a
	 * value token after it that does not start with '-'.
	 */
	public static final String ARG_OPERATION="-operation";
	public static final String ARG_IPADDRESS="-ip";
	public static final String ARG_OID="-oid";
	public static final String ARG_TIMESTAMP="-timestamp";
	public static final String ARG_SUPPRESS="-suppress";
	
	//Acccess attribute Id's
	public static final String ATTR_ID_ACCESS_INFO="AccessInfo";
	public static final String ATTR_ID_RESULT="result";
	
	// Attribute names
	public static final String IP_ADDRESS="ip-address";
	public static final String SLP_IP_ADDRESS="slp-ip-address";	
	public static final String DISCOVERY_RESULT = "discovery-result"; 
	public static final String SSH_FAILED_RC="ssh-fail-rc";
	
	// Event names that corresponded with response to discovery
	public static final String CAS_DISCOVERY_EVENT = "cas_discovery";
	public static final String CIM_DISCOVERY_EVENT = "cim_discovery";
	public static final String DCOM_DISCOVERY_EVENT = "dcom_discovery";
	public static final String SSH_DISCOVERY_EVENT = "ssh_discovery";
	public static final String DISCOVERY_EVENT = "discovery";	
	
	//Inventory attributes
	public static final String TARGET_OID="target-oid";
	public static final String LOCAL_MEP="local-mep";
	
	
	
}
