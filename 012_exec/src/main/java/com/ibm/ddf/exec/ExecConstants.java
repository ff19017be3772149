package com.ibm.ddf.exec;

import com.ibm.sysmgmt.utils.Copyright;

@Copyright(value=
	"\n\n" + 
    "Licensed Materials - Property of IBM\n\n" +
    "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "IBM Corp.\n\n\n")
public class ExecConstants {

    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * ssh2 sesion time out value
     */
    public static final int SESSION_TIMEOUT = 10000;
    /**
     * Arguments arrive as key=value. Most keys are split on this delimiter and must yield exactly
     * two tokens, so only command_args may carry a value that itself contains "=".
     */
    public static final String ARG_DELIMETER = "=";
    public static final String ARG_PROTOCOL = "protocol";
    public static final String ARG_OPERATION = "operation";
    public static final String ARG_IPADDRESS = "ipaddress";
    public static final String ARG_PORT = "port";
    public static final String ARG_USER = "username";
    public static final String ARG_PASSWORD = "password";
    public static final String ARG_COMMAND_ARGS = "command_args";
    public static final String ARG_SCRIPT = "script";
    public static final String ADMIN = "Administrator";
    public static final String ARG_SOURCE_PATH = "source_path";
    public static final String ARG_TARGET_PATH = "target_path";

    
    /**
     * Receive buffer size for the SLP reply. A longer datagram is cut to this many bytes, which is
     * harmless because the reply is never parsed.
     */
    public static final int MTU_SIZE = 1440 ; // MTU size


      
    /**
     * SLP listens on port 427. The connectivity test sends to this UDP port no matter which port
     * argument was given.
     */
    public static final int SLP_PORT = 427 ;
    
    /**
     * Timeout of a datagram socket connection
     */
    public static final int SLP_DATAGRAM_SOCKET_TIMEOUT = 30000 ;
    
    /**
     * Dummy SLP service name used for the SLP datagram connectivity test.
     * This name will not match anything in the DA. The response from the DA indicating
     * that this dummy service name was not found is acceptable for indicating successful
     * connectivity between DDF and the DA.
     */
    public static final String SLP_DUMMY_SRV = "dummy-slp-srv" ;
    
    /**
     * mkdir commadn on UNIX OS systems
     */
    public static final String UNIX_MKDIR_CMD = "/bin/mkdir";
    
    /**
     * Operation types
     */
    enum OPERATION {
        /**
         * The operation= argument is matched to these names with valueOf, exactly and
         * case-sensitively. Renaming a constant changes the accepted command line.
         */
        copy,
        remove,
        exec,
        check_conn,
        check_slp_udp_conn,
        get_fingerprint,
        unzip,
        read_registry;
    }

    /**
     * The protocol= argument is matched the same way. ssh is the default when no protocol argument
     * is given.
     */
    enum PROTOCOL {
        ssh,
        windows;
    }

    

}
