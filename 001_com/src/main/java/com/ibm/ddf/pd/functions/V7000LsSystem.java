/*
 * Checks that a storage system can be reached and queried over SSH by running lssystem, and
 * records the outcome in a workflow state record. invoke resolves ipaddress, username and password
 * from state, connects on port 22 and calls lssystem through StorageCLIInvoker. The command's
 * returned data is not read. remoteexec_RC reports the connection outcome, and result reports
 * whether the command completed without an exception.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.sshexec.DDFSSHCLient;
import com.ibm.ddf.ngp.storage.invokers.StorageCLIInvoker;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
    "\n\nLicensed Materials - Property of IBM\n\n" +
    "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "IBM Corp.\n\n\n"
)
public final class V7000LsSystem implements IPDFunction{
    
    //Logger
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();  
    
    /**
     * Lazily created shared instance. It holds no per-call data, so each invoke depends only on
     * its arguments.
     */
    private static IPDFunction instance = null;

    private V7000LsSystem() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new V7000LsSystem();
        }
        return instance;
    }
    
    @Override
    public String help() {
        return "HELP: V7000LsSystem";
    }

    /**
     * Every return statement yields "0"; callers read the outcome from remoteexec_RC and result in
     * state.
     */
    @Override
    public String invoke(StateRecord state, 
                         IStateProperty referenceRetriever) {
    	
        // remoteexec
        StateRecordProperty remoteexecresult = new StateRecordProperty("remoteexec_RC");
        remoteexecresult.setType(TYPE.string);
        // Added before validation, so the property exists even when inputs are missing; on that
        // path the code sets no value on it.
        state.addProperty(remoteexecresult);
        
        // result
        StateRecordProperty result = new StateRecordProperty("result");
        // Connection failures return before result is added, so only the command path and the
        // catch-all write it.
        result.setType(TYPE.string);
        
        try {
            // Get input parameters
            String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"),
                                                            referenceRetriever);
            
            String username = Utils.getStateRecordProperty(state.getProperty("username"),
                                                           referenceRetriever);
            
            String password = Utils.getStateRecordProperty(state.getProperty("password"),
                                                           referenceRetriever);
            
            // Null or empty inputs throw here, and the outer handler turns that into result =
            // fail.
            if (ipaddress == null || ipaddress.isEmpty() || 
                username == null || username.isEmpty() ||
                password == null || password.isEmpty()) {
                throw new InvokerException("*** At least one argument not supplied ***");
            }
            
            //Connection Properties
            Properties properties = new Properties();
            properties.setProperty("ds.hostname", ipaddress);
            properties.setProperty("ssh.port", "22");
            properties.setProperty("ssh.username", username);
            properties.setProperty("ssh.password", password);
            
            ICommandClient client;
            try {
                client = new DDFSSHCLient(properties);
            } catch (InvokerException e) {
                DDFResult res = e.getFailedFRestult();
                // Without a DDFResult there is no return code, so the failure is reported as fail.
                if (res == null) {
                    // unexpected connection failure
                    remoteexecresult.setSimpleValue("fail");
                    return "0";
                }
                
                int returnCode = res.getReturnCode();
                // Code -12 maps to fail_auth and every other code to fail.
                if (returnCode == -12) {
                    // authentication failure
                    remoteexecresult.setSimpleValue("fail_auth");
                    return "0";
                } else {
                    // unexpected connection failure
                    remoteexecresult.setSimpleValue("fail");
                    return "0";
                }
            }
            remoteexecresult.setSimpleValue("success");
            
            StorageCLIInvoker invoker = new StorageCLIInvoker(client);
            // The step counts as successful whenever lssystem returns without throwing. Any
            // exception it raises lands in the outer handler as result = fail.
            invoker.lssystem();
            
            result.setSimpleValue("success");
            state.addProperty(result);
            return "0";
        } catch (Exception e) {
        	MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an exception in V7000 list system step ***",e);
            
            result.setSimpleValue("fail");
            state.addProperty(result);
            
            return "0";  
        }
    }

}
