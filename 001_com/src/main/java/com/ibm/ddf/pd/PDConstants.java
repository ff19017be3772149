/*
 * Gathers the shared string constants of the PD package: property keys for inputs and result
 * codes, output and status strings, file names of helper jars and log-digger tools, dotted logger
 * names, and a logging level name. It also holds four enums listing the possible discovery
 * outcomes, each ending in an OK value. Every constant here is a plain String, so return values
 * such as RET_VAL_SUCCESS are text like "0" and must be compared as strings, not as numbers.
 * OUTPUT_FAIL and REMOTE_EXEC_RC_VAL_FAILED share the value "fail", and OUTPUT_SUCCESS and
 * REMOTE_EXEC_RC_VAL_SUCCESS share "success", so a comparison by value can't tell them apart.
 */
package com.ibm.ddf.pd;

/**
 * PD constants
 * 
 *
 */
public class PDConstants {

    /**
     * MSG_SIMULATION_MODE
     */
    public static final String MSG_SIMULATION_MODE = "Simulation mode";
    /**
     * OUTPUT_FAIL
     */
    public static final String OUTPUT_FAIL = "fail";
    /**
     * OUTPUT_SUCCESS
     */
    public static final String OUTPUT_SUCCESS = "success";
    /**
     * OUTPUT_RESULT
     */
    public static final String OUTPUT_RESULT = "result";
    /**
     * MSG_COMPLETED
     */
    public static final String MSG_COMPLETED = "Completed";
    /**
     * MSG_COMPLETED_SUCCESSFULLY
     */
    public static final String MSG_COMPLETED_SUCCESSFULLY = "Completed successfully";
    /**
     * MSG_COMPLETED_ERRORS
     */
    public static final String MSG_COMPLETED_ERRORS = "Completed with errors";
    /**
     * MSG_COMPLETED_WARNING
     */
    public static final String MSG_COMPLETED_WARNING = "Completed with warning";
    /**
     * RET_VAL_SUCCESS
     */
    public static final String RET_VAL_SUCCESS = "0";
    /**
     * RET_VAL_FAIL
     */
    public static final String RET_VAL_FAIL = "1";
    /**
     * INPUT_OS
     */
    public static final String INPUT_OS = "os";
    /**
     * INPUT_SCRIPT
     */
    public static final String INPUT_SCRIPT = "script";
    /**
     * INPUT_USERNAME
     */
    public static final String INPUT_USERNAME = "username";
    /**
     * INPUT_PASSWORD
     */
    public static final String INPUT_PASSWORD = "password";
    /**
     * INPUT_IP
     */
    public static final String INPUT_IP = "ipaddress";
    /**
     * INPUT_PORT
     */
    public static final String INPUT_PORT = "port";
    /**
     * INPUT_ANALYZE_LOGS
     */
    public static final String INPUT_ANALYZE_LOGS = "analyzelogs";
    /**
     * INPUT_ENDPOINT_AGENT_VER
     */
    public static final String INPUT_ENDPOINT_AGENT_VER = "endpoint_agent_version";
    /**
     * INPUT_SSH_FINGER_KEYS
     */
    public static final String INPUT_SSH_FINGER_KEYS = "ssh_fingerprint";
    /**
     * INPUT_TIVOLI_GUID
     */
    public static final String INPUT_TIVOLI_GUID = "tivoli_guid";
    /**
     * INPUT_TWG_UID
     */
    public static final String INPUT_TWG_UID = "twg_uid";
    /**
     * INPUT_PROTOCOL
     */
    public static final String INPUT_PROTOCOL = "protocol";
    /**
     * INPUT_COMMAND_ARGS
     */
    public static final String INPUT_COMMAND_ARGS = "command_args";
    
    // Switch if to check UDP connection or not
    /**
     * INPUT_SLP_UDP_CONN_CHECK
     */
    public static final String INPUT_SLP_UDP_CONN_CHECK = "check_slp_udp_conn";


    /**
     * REMOTE_EXEC_RC_KEY
     */
    public static final String REMOTE_EXEC_RC_KEY = "remoteexec_RC";
    /**
     * REMOTE_EXEC_RC_VAL_FAILED
     */
    public static final String REMOTE_EXEC_RC_VAL_FAILED = "fail";
    /**
     * REMOTE_EXEC_RC_VAL_SUCCESS
     */
    public static final String REMOTE_EXEC_RC_VAL_SUCCESS = "success";
    
    
    // ************* JAR FILES ********************
    /**
     * LOG_DIGGER_CLI6211
     */
    public static final String LOG_DIGGER_CLI6211 = "ddfldcli-6.2.1.1";
    /**
     * LOG_DIGGER_CLI6300
     */
    public static final String LOG_DIGGER_CLI6300 = "ddfldcli-6.3.0.0";
    /**
     * LOG_DIGGER_CLI6320
     */
    public static final String LOG_DIGGER_CLI6320 = "ddfldcli-6.3.2.0";
    
    /**
     * REMOTE_EXEC_JAR
     */
    public static final String REMOTE_EXEC_JAR = "remoteexec.jar";
    /**
     * SSH_JAR_FILE
     */
    public static final String SSH_JAR_FILE = "ssh.jar";
    /**
     * DCOM_JAR_FILE
     */
    public static final String DCOM_JAR_FILE = "jlanclient.jar";
    /**
     * REMOTE_ACCCESS_JAR_FILE
     */
    public static final String REMOTE_ACCCESS_JAR_FILE = "remoteaccess.jar";
    /**
     * JSCH_JAR_FILE
     */
    public static final String JSCH_JAR_FILE = "jsch-0.1.42.jar";
    /**
     * LOG_DIGGER_JAR
     */
    public static final String LOG_DIGGER_JAR6211 = "ddfld-6.2.1.1.jar";
    /**
     * LOG_DIGGER_JAR
     */
    public static final String LOG_DIGGER_JAR6300 = "ddfld-6.3.0.0.jar";
    /**
     * LOG_DIGGER_JAR
     */
    public static final String LOG_DIGGER_JAR6320 = "ddfld-6.3.2.0.jar";


    // ***************** loggers *********************
    //Loggers for CAS discovery
    public static final String SYSYTEMS_LOGGER_NAME = "com.ibm.usmi.systems";
    /**
     * Logger names are dotted, package-style strings. Under java.util.logging such names form a
     * parent-child hierarchy, so settings applied to a prefix also reach the names below it.
     */
    public static final String ACCESSPOINT_LOGGER_NAME = "com.ibm.usmi.services.accesspoint";
    
    /**
     * This name has the same com.ibm.usmi prefix as the access-point and systems logger names
     * above, so all three share that parent in a dot-based logger hierarchy.
     */
    public static final String KERNEL_DISCOVERY = "com.ibm.usmi.kernel.discovery";

    /**
     * Unlike the three logger names before it, this one does not start with the com.ibm.usmi
     * prefix, so it sits in a separate branch of a dot-based logger hierarchy.
     */
    public static final String TWG_ENGINE_SLP = "com.tivoli.twg.engine.slp";

    /**
     * LOGGER_LEVEL
     */
    //logger level
    public static final String LOGGER_LEVEL = "FINEST";

    /**
     * This result-code key follows the same name_RC pattern as REMOTE_EXEC_RC_KEY and the CIM, SSH
     * and DCOM keys below; the four protocol keys differ only in their prefix.
     */
    public static final String CAS_RC_KEY = "cas_RC";
    /**
     * CIM_RC_KEY
     */
    public static final String CIM_RC_KEY = "cim_RC";
    /**
     * SSH_RC_KEY
     */
    public static final String SSH_RC_KEY = "ssh_RC";
    /**
     * DCOM_RC_KEY
     */
    public static final String DCOM_RC_KEY = "dcom_RC";
    
    
    /**
     * CASDiscoveryResult
     */
    // results
    public enum CASDiscoveryResult {
        /**
         * SLP_NO_RSP
         */
        SLP_NO_RSP,
        /**
         * SLP_RSP_RCV_VAL_FAILED
         */
        SLP_RSP_RCV_VAL_FAILED,
        /**
         * SLP_RSP_RCV_AGENT_CONN_ERR
         */
        SLP_RSP_RCV_AGENT_CONN_ERR,
        /**
         * SLP_RSP_RCV_NO_PERSISTED
         */
        SLP_RSP_RCV_NO_PERSISTED,
        /**
         * UNKOWN
         */
        UNKOWN, 
        /**
         * OK
         */
        OK };

    /**
     * CIMDiscoveryResult
     */
    public enum CIMDiscoveryResult {
        /**
         * SLP_NO_RSP
         */
        SLP_NO_RSP,
        /**
         * SLP_RSP_RCV_VAL_FAILED
         */
        SLP_RSP_RCV_VAL_FAILED,
        /**
         * SLP_RSP_RCV_NO_WBEM
         */
        SLP_RSP_RCV_NO_WBEM,
        /**
         * SLP_RSP_RCV_AGENT_CONN_ERR
         */
        SLP_RSP_RCV_AGENT_CONN_ERR,
        /**
         * SLP_RSP_RCV_NO_PERSISTED
         */
        SLP_RSP_RCV_NO_PERSISTED,
        /**
         * UNKOWN
         */
        UNKOWN, 
        /**
         * OK
         */
        OK };

    /**
     * SSHDiscoveryResult
     */
    public enum SSHDiscoveryResult { 
        /**
         * NO_RSP
         */
        NO_RSP, 
        /**
         * RSP_RCV_NO_PERSISTED
         */
        RSP_RCV_NO_PERSISTED, 
        /**
         * OK
         */
        OK 
        };

    /**
     * DCOMDiscoveryResult
     */
    public enum DCOMDiscoveryResult { 
        /**
         * NO_RSP
         */
        NO_RSP, 
        /**
         * RSP_RCV_NO_PERSISTED
         */
        RSP_RCV_NO_PERSISTED, 
        /**
         * OK
         */
        OK 
        };
    
}
