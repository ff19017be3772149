/*
 * String keys shared across the package: operation names, dash-prefixed argument flags, and the
 * attribute, event and relation names used by discovery records. DiscoveryAnalysis looks up the
 * relation named by DISCOVERY_EVENT among the log's relations. It then reads each event's
 * IP_ADDRESS attribute to pick the partition for one IP, so changing a value here changes what
 * that lookup finds.
 */
package com.ibm.ddf.norvovan.common;

public class DDFNorvoVanConstants {
	/** ****************************************************************** */
	/** CONSTANTS DEFINITION FOR OPERATIONS */
	/** ****************************************************************** */
	public static final String OPERATION_GETMS = "getms";
	public static final String OPERATION_DISCOVERY = "discovery";
	public static final String OPERATION_INVENTORY = "inventory";
	public static final String OPERATION_ACCESS = "access";
	
	
	/** ****************************************************************** */
	/** CONSTANTS DEFINITION FOR ARGUMENTS */
	/** ****************************************************************** */
	public static final String ARG_LOG_DIR = "-directory";
	public static final String ARG_OPERATION = "-operation";
	public static final String ARG_IPADDRESS = "-ip";
	public static final String ARG_OID = "-oid";
	public static final String ARG_TIMESTAMP = "-timestamp";
	public static final String ARG_SUPPRESS = "-suppress";
	
	
	/** ****************************************************************** */
	/** CONSTANTS DEFINITION FOR RECORDS */
	/** ****************************************************************** */
	/** ****************************************************************** */
	/** DISCOVERY */
	/** ****************************************************************** */
	// attributes
	public static final String ATTR_ID_ACCESS_INFO = "AccessInfo";
	public static final String ATTR_ID_RESULT = "result";
	public static final String IP_ADDRESS= "ip-address";
	public static final String SLP_IP_ADDRESS= "slp-ip-address";
	public static final String DISCOVERY_RESULT = "discovery-result";
	public static final String SSH_FAILED_RC = "ssh-fail-rc";
	//events
	public static final String SLP_NOTENABLED_DISCOVERY_EVENT = "slpnotenabled_discovery";
	/**
	 * Per-protocol event names: each is the protocol prefix followed by "_discovery", the same
	 * prefixes (cas, cim) that the result beans use in their keys.
	 */
	public static final String CAS_DISCOVERY_EVENT = "cas_discovery";
	public static final String CIM_DISCOVERY_EVENT = "cim_discovery";
	public static final String DCOM_DISCOVERY_EVENT = "dcom_discovery";
	public static final String SSH_DISCOVERY_EVENT = "ssh_discovery";
	/**
	 * Key into the log's relations map; DiscoveryAnalysis.getResults casts what it finds to
	 * Relation and partitions it.
	 */
	public static final String DISCOVERY_EVENT = "discovery";
	public static final String TARGET_OID = "target-oid";
	public static final String LOCAL_MEP = "local-mep";
}
