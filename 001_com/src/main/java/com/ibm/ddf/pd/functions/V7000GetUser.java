/*
 * Looks up one user account on a storage system over SSH and copies its name, SSH key and user
 * group into a workflow state record. invoke resolves ipaddress, username, password and account
 * from state, connects on port 22 and runs lsuser for the account through StorageCLIInvoker.
 * remoteexec_RC carries the connection outcome. result then reads success, notfound when the
 * command output says the account does not exist, or fail for anything else. Callers get the
 * single shared object from getInstance.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.sshexec.DDFSSHCLient;
import com.ibm.ddf.ngp.storage.invokers.StorageCLIInvoker;
import com.ibm.ddf.ngp.storage.invokers.StorageUserSpec;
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
public final class V7000GetUser implements IPDFunction{
    
    //Logger
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    
    /**
     * Value written to result when the failed lsuser output reports that the account does not
     * exist.
     */
    private static final String OUTPUT_NOTFOUND = "notfound";
    /**
     * Name of the state property holding the account to look up; it is required just like the
     * connection inputs.
     */
    private static final String INPUT_ACCOUNT = "account";

    /**
     * Lazily created singleton. It holds no per-call data, so every invoke works only with its
     * locals and the passed state.
     */
    private static IPDFunction instance = null;

    private V7000GetUser() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new V7000GetUser();
        }
        return instance;
    }
    
    @Override
    public String help() {
        return "HELP: V7000GetUser";
    }

    /**
     * Every return statement yields "0"; the outcome lives only in the remoteexec_RC and result
     * properties.
     */
    @Override
    public String invoke(StateRecord state, 
                         IStateProperty referenceRetriever) {
    	
        // remoteexec
        StateRecordProperty remoteexecresult = new StateRecordProperty("remoteexec_RC");
        remoteexecresult.setType(TYPE.string);
        // Added before validation, so remoteexec_RC exists even when inputs are missing; on that
        // path the code sets no value on it.
        state.addProperty(remoteexecresult);
        
        // result
        StateRecordProperty result = new StateRecordProperty("result");
        // result is not added on a connection failure, because those branches return first.
        result.setType(TYPE.string);
        
        try {
            // Get input parameters
            String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"),
                                                            referenceRetriever);
            
            String username = Utils.getStateRecordProperty(state.getProperty("username"),
                                                           referenceRetriever);
            
            String password = Utils.getStateRecordProperty(state.getProperty("password"),
                                                           referenceRetriever);
            
            String account = Utils.getStateRecordProperty(state.getProperty(INPUT_ACCOUNT),
            		                                      referenceRetriever);
            
            // All four inputs must be non-null and non-empty. A missing account fails the step
            // with result = fail before any connection is attempted.
            if (ipaddress == null || ipaddress.isEmpty() || 
                username == null || username.isEmpty() ||
                password == null || password.isEmpty() ||
                account == null || account.isEmpty()) {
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
                // No DDFResult means no return code to inspect, so the failure is reported as
                // fail.
                if (res == null) {
                    // unexpected connection failure
                    remoteexecresult.setSimpleValue("fail");
                    return "0";
                }
                
                int returnCode = res.getReturnCode();
                // Code -12 maps to fail_auth and any other code to fail.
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
            StorageUserSpec spec;
            // lsuser has its own handler so that a lookup failure can be classified, instead of
            // falling through to the generic fail path.
            try {
            	spec = invoker.lsuser(account);
			} catch (InvokerException e) {
			    DDFResult failedResult = e.getFailedFRestult();
				// The text "does not exist" in either stdout or stderr marks a missing account.
				// For example, stderr containing it gives result = notfound. A failed result with
				// neither stream containing it, or no failed result at all, gives fail.
				if (failedResult != null &&
				    (failedResult.getStdout().contains("does not exist") || failedResult.getStderr().contains("does not exist"))) { // not found string
				    result.setSimpleValue(OUTPUT_NOTFOUND); // not found
				} else {
				    result.setSimpleValue("fail"); // unexpected failure
				}
				
				// On a lookup failure no user attribute properties are added, only result.
				state.addProperty(result);
				return "0";
			}
            
            // copy the user's attributes into the state record
            StateRecordProperty name = new StateRecordProperty("name");
            // Each attribute is copied under the same name it has in the lsuser output, and the
            // value from spec.getProperty is passed through unchecked.
            name.setType(TYPE.string);
            name.setSimpleValue(spec.getProperty("name"));
            state.addProperty(name);
            
            StateRecordProperty ssh = new StateRecordProperty("ssh_key");
            ssh.setType(TYPE.string);
            ssh.setSimpleValue(spec.getProperty("ssh_key"));
            state.addProperty(ssh);
            
            StateRecordProperty groupname = new StateRecordProperty("usergrp_name");
            groupname.setType(TYPE.string);
            groupname.setSimpleValue(spec.getProperty("usergrp_name"));
            state.addProperty(groupname);
            
            // result is added last, after all three attribute properties.
            result.setSimpleValue("success");
            state.addProperty(result);
            return "0";
        } catch (Exception e) {
        	MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an exception in V7000 get user step ***",e);
            
            result.setSimpleValue("fail");
            state.addProperty(result);
            
            return "0";    
        }
    }

}
