/*
 * Shared constants for problem determination: user-facing status messages, return values as
 * strings, input property keys, helper archive and logger names, return-code keys, and
 * discovery-outcome enums for each protocol. Everything is public static and final and needs no
 * instance. In PDCLI shown here, only FAILED_MISSING_INSTANCE is read.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class PDConstants {

	
	
	public static final String MSG_SIMULATION_MODE = "Simulation mode";

	public static final String OUTPUT_FAIL = "fail";
	public static final String OUTPUT_SUCCESS = "success";
	public static final String OUTPUT_RESULT = "result";

	public static final String REFER_TO_LOG = "Please refer to log file for more information";

	public static final String MSG_COMPLETED = "Completed";
	public static final String MSG_COMPLETED_SUCCESSFULLY = "Completed successfully";
	public static final String MSG_COMPLETED_ERRORS = "Completed with errors";
	public static final String MSG_COMPLETED_WARNING = "Completed with warning";
	public static final String MSG_FAILED = "Failed";
	public static final String MSG_FAILED_CONNECT_CMM = "Failed to connect to the CMM";
	public static final String MSG_FAILED_CONNECT_CMM_DETAIL = "Refer to logs for more details";

	/**
	 * PDCLI.invoke prints this when the product instance or its modules cannot be obtained.
	 */
	public static final String FAILED_MISSING_INSTANCE = "Missing product instance";
	
	/**
	 * Return values are text, "0" and "1", unlike the int codes that PDCLI.invoke returns.
	 */
	public static final String RET_VAL_SUCCESS = "0";
	public static final String RET_VAL_FAIL = "1";

	/*
	 * DDF instance keys
	 */
	public static final String INPUT_OS = "os";
	/**
	 * These keys are plain lowercase strings, so a lookup must use exactly this spelling; for
	 * example, the IP key is "ipaddress", not "ip".
	 */
	public static final String INPUT_SCRIPT = "script";
	public static final String INPUT_USERNAME = "username";
	public static final String INPUT_PASSWORD = "password";
	public static final String INPUT_IP = "ipaddress";
	public static final String INPUT_PORT = "port";
	public static final String INPUT_ANALYZE_LOGS = "analyzelogs";

	public static final String INPUT_ENDPOINT_AGENT_VER = "endpoint_agent_version";

	public static final String INPUT_TYPE = "type";
	public static final String INPUT_BAYNUMBER = "baynumber";
	public static final String INPUT_SUBTYPE = "subtype";
	public static final String INPUT_SUBBAYNUMBER = "subbaynumber";

	// SSH
	public static final String INPUT_SSH_FINGER_KEYS = "ssh_fingerprint";
	
	public static final String INPUT_TIVOLI_GUID = "tivoli_guid";
	public static final String INPUT_TWG_UID = "twg_uid";
	public static final String INPUT_PROTOCOL = "protocol";


	public static final String INPUT_COMMAND_ARGS = "command_args";

	
	public static final String INPUT_SLP_UDP_CONN_CHECK = "check_slp_udp_conn";
	

	// remote exec return code key and values
	public static final String REMOTE_EXEC_RC_KEY = "remoteexec_RC";
	/**
	 * Reusing OUTPUT_FAIL and OUTPUT_SUCCESS makes a remote execution result equal to the generic
	 * output strings, so one comparison serves both.
	 */
	public static final String REMOTE_EXEC_RC_VAL_FAILED = PDConstants.OUTPUT_FAIL;
	public static final String REMOTE_EXEC_RC_VAL_SUCCESS = PDConstants.OUTPUT_SUCCESS;

	
	// jar files names
	//-----------------------------------------------

	// log digger
	public static final String LOG_DIGGER_CLI6211 = "ddfldcli-6.2.1.1";

	public static final String LOG_DIGGER_CLI6300 = "ddfldcli-6.3.0.0";

	public static final String LOG_DIGGER_CLI6320 = "ddfldcli-6.3.2.0";

	// remote exec 
	public static final String REMOTE_EXEC_JAR = "remoteexec.jar";
	
	// ssh
	public static final String SSH_JAR_FILE = "ssh.jar";

	// dcom
	public static final String DCOM_JAR_FILE = "jlanclient.jar";
	
	// remote access
	public static final String REMOTE_ACCCESS_JAR_FILE = "remoteaccess.jar";
	
	// jsch
	public static final String JSCH_JAR_FILE = "jsch-0.1.42.jar";

	// log digger
	public static final String LOG_DIGGER_JAR6211 = "ddfld-6.2.1.1.jar";
	
	public static final String LOG_DIGGER_JAR6300 = "ddfld-6.3.0.0.jar";

	public static final String LOG_DIGGER_JAR6320 = "ddfld-6.3.2.0.jar";
	
	// loggers
	public static final String SYSYTEMS_LOGGER_NAME = "com.ibm.usmi.systems";
	
	public static final String ACCESSPOINT_LOGGER_NAME = "com.ibm.usmi.services.accesspoint";
	
	public static final String KERNEL_DISCOVERY = "com.ibm.usmi.kernel.discovery";
	
	public static final String TWG_ENGINE_SLP = "com.tivoli.twg.engine.slp";
	
	
	/**
	 * A java.util.logging level name kept as text rather than as a Level object.
	 */
	public static final String LOGGER_LEVEL = "FINEST";

	// -----------------------------------------------------------
	// return code keys

	// CAS
	public static final String CAS_RC_KEY = "cas_RC";

	// CIM
	public static final String CIM_RC_KEY = "cim_RC";

	// SSH
	public static final String SSH_RC_KEY = "ssh_RC";

	// DCOM
	public static final String DCOM_RC_KEY = "dcom_RC";

	/**
	 * The values are named as they stand; UNKOWN keeps its spelling, so any name-based lookup such
	 * as valueOf must use it too.
	 */
	public static enum CASDiscoveryResult {
		SLP_NO_RSP,
		SLP_RSP_RCV_VAL_FAILED,
		SLP_RSP_RCV_AGENT_CONN_ERR,
		SLP_RSP_RCV_NO_PERSISTED,
		
		UNKOWN,
		
		OK;
	}

	/**
	 * Has the same values as CASDiscoveryResult plus SLP_RSP_RCV_NO_WBEM, placed third, so every
	 * later value sits one ordinal higher and the two enums cannot be mapped by ordinal.
	 */
	public static enum CIMDiscoveryResult {
		SLP_NO_RSP,
		SLP_RSP_RCV_VAL_FAILED,
		SLP_RSP_RCV_NO_WBEM,
		SLP_RSP_RCV_AGENT_CONN_ERR,
		SLP_RSP_RCV_NO_PERSISTED,
		
		UNKOWN,
		
		OK;
	}

	public static enum SSHDiscoveryResult {
		NO_RSP,
		RSP_RCV_NO_PERSISTED,
		
		OK;
	}

	/**
	 * Has the same three values in the same order as SSHDiscoveryResult but is a separate type, so
	 * a value from one never equals a value from the other.
	 */
	public static enum DCOMDiscoveryResult {
		NO_RSP,
		RSP_RCV_NO_PERSISTED,
		
		OK;
	}
	
}
