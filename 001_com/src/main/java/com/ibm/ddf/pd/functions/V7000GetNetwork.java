/*
 * Reads a storage system's management IP address over SSH and records it in a workflow state
 * record. invoke resolves ipaddress, username and password from the state and opens an SSH command
 * client on port 22. It then runs lssystemip through StorageCLIInvoker and writes IP_address and
 * result back into the same state. The connection outcome goes to a separate remoteexec_RC
 * property, so a caller can tell a login problem from a later command failure. Callers get the
 * single shared object from getInstance.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.sshexec.DDFSSHCLient;
import com.ibm.ddf.ngp.storage.invokers.StorageCLIInvoker;
import com.ibm.ddf.ngp.storage.invokers.StorageNetworkClusterSpec;
import com.ibm.ddf.ngp.storage.invokers.StorageNetworkSpec;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.List;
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
public final class V7000GetNetwork implements IPDFunction{
    
    //Logger
    public static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();  

    /**
     * Lazily created singleton. The object holds no per-call data, so all callers share it, and
     * each invoke works only with its own locals and the passed state.
     */
    private static IPDFunction instance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private V7000GetNetwork() {
    }

    /**
     * Synchronized so two first callers cannot both see null and create separate objects.
     */
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new V7000GetNetwork();
        }
        return instance;
    }
    
    @Override
    public String help() {
        return "HELP: V7000GetNetwork";
    }

    /**
     * Every return statement yields "0"; success or failure is reported only through the
     * remoteexec_RC and result properties written to state.
     */
    @Override
    public String invoke(StateRecord state, 
                         IStateProperty referenceRetriever) {
        // remoteexec
        StateRecordProperty remoteexecresult = new StateRecordProperty("remoteexec_RC");
        remoteexecresult.setType(TYPE.string);
        // remoteexec_RC is added before any input is read, so it is present even when validation
        // fails; on that path the code sets no value on it.
        state.addProperty(remoteexecresult);
        
        // result
        StateRecordProperty result = new StateRecordProperty("result");
        // result is added to state only on the paths that reach the command or the catch-all. A
        // connection failure returns before it is added, leaving remoteexec_RC as the only
        // outcome.
        result.setType(TYPE.string);
        
        try {
            // Get input parameters
            String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"),
                                                            referenceRetriever);
            
            String username = Utils.getStateRecordProperty(state.getProperty("username"),
                                                           referenceRetriever);
            
            String password = Utils.getStateRecordProperty(state.getProperty("password"),
                                                           referenceRetriever);
            
            // Null and empty values are both rejected. The thrown InvokerException is caught by
            // the outer handler, which records result = fail.
            if (ipaddress == null || ipaddress.isEmpty() || 
                username == null || username.isEmpty() ||
                password == null || password.isEmpty()) {
                throw new InvokerException("*** At least one argument not supplied ***");
            }
            
            Properties properties = new Properties();
            properties.setProperty("ds.hostname", ipaddress);
            // The port is fixed at 22; only the host and credentials come from state.
            properties.setProperty("ssh.port", "22");
            properties.setProperty("ssh.username", username);
            properties.setProperty("ssh.password", password);
            
            ICommandClient client;
            try {
                client = new DDFSSHCLient(properties);
            } catch (InvokerException e) {
                // A failure without a DDFResult carries no return code, so it is reported as a
                // plain fail.
                DDFResult res = e.getFailedFRestult();
                if (res == null) {
                    // unexpected connection failure
                    remoteexecresult.setSimpleValue("fail");
                    return "0";
                }
                
                int returnCode = res.getReturnCode();
                // Return code -12 is reported as fail_auth and every other code as fail. For
                // example, a failed result with code 1 gives remoteexec_RC = fail.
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
            StorageNetworkSpec spec = invoker.lssystemip();
            
            List<StorageNetworkClusterSpec> clusters = spec.getClusters();
            // At least two cluster entries are required even though only the first is read. A null
            // list, an empty list or a single entry all throw and end as result = fail.
            if (clusters == null || clusters.isEmpty() || clusters.size() < 2) {
                throw new InvokerException("*** clusters ips are null / emtpy ***");
            }
            // mgmt, port_1 ip_address
            String ipaddress_port_1 = clusters.get(0).getProperty("IP_address");
            // The first cluster entry's IP_address value is stored in state under the same name,
            // IP_address.
            StateRecordProperty mgmt_ipaddress = new StateRecordProperty("IP_address");
            mgmt_ipaddress.setType(TYPE.string);
            mgmt_ipaddress.setSimpleValue(ipaddress_port_1);
            state.addProperty(mgmt_ipaddress);
            result.setSimpleValue("success");
            state.addProperty(result);
            return "0";
        } catch (Exception e) {
            MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an exception in V7000 get network ***",e);
            
            result.setSimpleValue("fail");
            state.addProperty(result);
            
            return "0";
        }
    }

}
