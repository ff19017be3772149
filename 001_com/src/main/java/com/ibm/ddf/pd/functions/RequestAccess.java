/*
 * Requests access to a system at a given IP address through the Director command-line invoker.
 * Unless the "analyzelogs" argument turns it off, the request is wrapped in log capture: a jar and
 * script matched to the Director version are copied over, and the script's "getms" operation
 * records a starting timestamp. Two loggers are then raised to FINEST, and after the request the
 * script is run over the log directory from that timestamp. The finally block removes the loggers
 * on every exit once the first has been added. The result goes to the state record's output and
 * details, and the method returns "0" or "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class RequestAccess implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    
    private static final String MSG_COMPLETED = "Completed";
    private static final String MSG_ERROR = "Error";
    
    private static final String MSG_COMPLETED_LOGS = "Processed request access log";
    private static final String MSG_FAILED = "Failed to invoke request access operation";
    private static final String MSG_FAILED_LOGS = "Failed to process request access log";
    private static final String MSG_FAILED_DSVER = "Unable to retrieve Director version";

    private static final long SLEEP_TIME = 5000L;
    
    /**
     * Created lazily by the synchronized getInstance, so every caller shares one object; invoke
     * keeps all its working data in locals.
     */
    private static IPDFunction instance = null;
    
    private RequestAccess() {
    }
    
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new RequestAccess();
        }
        return instance;
    }
    
    @Override
    public String help() {
        return "HELP: RequestAccess";
    }
    
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        // Retrieve arguments
        boolean analyzelogs = true;         // analyze logs by default
        StateRecordProperty analyzeLogsArg = state.getProperty("analyzelogs");
        if (analyzeLogsArg != null) {
            // Boolean.parseBoolean gives true only for "true" in any case, so a value such as
            // "yes" or "1" turns log analysis off.
            analyzelogs = Boolean.parseBoolean(analyzeLogsArg.getSimpleValue());
        }
        
        String username = Utils.getStateRecordProperty(state.getProperty("username"), referenceRetriever);
        String password = Utils.getStateRecordProperty(state.getProperty("password"), referenceRetriever);
        String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
        
        // Tells the finally block whether loggers were raised and so must be removed.
        boolean decreaseLogs = false;
        
        IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();
        IExternalInvoker extInvoker = DDFCache.getExternalInvoker();

        try {
            // the Director version selects which log digger jar and script are used
            VRMF dsVersion = DDFCache.getDirectorVersion();
            // A release of zero counts the same as no version; this return comes before any copy
            // or logger change, so the finally block does nothing.
            if (dsVersion == null || dsVersion.getRelease() == 0) {
                state.setOutput(MSG_ERROR);
                state.setDetails(MSG_FAILED_DSVER);
                return "1";
            }
            
            String msVal = null;
            String scriptTgrPath = "";  // initialize to avoid compiler warnings, scriptTgrPath is only used if analyzelogs is true
            if (analyzelogs) {
                Utils.copyJarToDS("norvovan-1.1.0.jar", extInvoker);
                
                if ( ( dsVersion.compareTo(new VRMF("6.2.1.1")) == 0 ) || ( dsVersion.compareTo(new VRMF("6.2.1.2")) == 0 ) ) {
                    Utils.copyJarToDS("ddfld-6.2.1.1.jar", extInvoker);
                    scriptTgrPath = Utils.copyScriptToDS("ddfldcli-6.2.1.1", extInvoker);
                } else if ( ( dsVersion.compareTo(new VRMF("6.3.0.0")) == 0 ) || ( dsVersion.compareTo(new VRMF("6.3.2.0")) == 0 ) ) {
                    Utils.copyJarToDS("ddfld-6.3.0.0.jar", extInvoker);
                    scriptTgrPath = Utils.copyScriptToDS("ddfldcli-6.3.0.0", extInvoker);
                } else {
                    Utils.copyJarToDS("ddfld-6.3.0.0.jar", extInvoker);
                    scriptTgrPath = Utils.copyScriptToDS("ddfldcli-6.3.0.0", extInvoker);
                }


                // Runs before the loggers are raised and before the request, so the returned "ms"
                // value marks where the later log analysis starts.
                DDFResult_PD scriptRes = extInvoker.executeScript(new String[]{scriptTgrPath, "-operation", "getms"});
                // A missing "ms" variable gives null, which ends the call with "1" before any
                // logger is added.
                msVal = scriptRes.getReturnVariable("ms") == null ? null : scriptRes.getReturnVariable("ms").getSimpleValue();
                if (msVal == null) {
                    state.setOutput(MSG_ERROR);
                    state.setDetails(MSG_FAILED_LOGS);
                    return "1";
                }

                // add loggers
                extInvoker.lwiAddLogger("com.ibm.usmi.systems", "FINEST");
                // Set once the first add returns, so the finally block removes the loggers even
                // when the second add fails.
                decreaseLogs = true;
               
                extInvoker.lwiAddLogger("com.ibm.usmi.services.accesspoint", "FINEST");
                
                try {
                    // Pauses for 5000 ms between raising the loggers and requesting access; an
                    // interrupt is only logged, and the flow goes on.
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    MYLOGGER.log(Level.SEVERE, "*** InterruptedException occurred when waiting for adding the loggers ***", e);
                }
            }
            
            // request access
            try {
                // A failed request is logged at INFO and not returned as an error, so the log
                // analysis and the success result still follow.
                dsInvoker.accesssystem(ipaddress, username, password);
            } catch (InvokerException e) {                
                MYLOGGER.log(Level.INFO, "*** Request access operation failed with the following exception ***", e);       
            }

            // analyze the logs
            if (analyzelogs) {
            
                // Runs while the loggers are still at FINEST, because they are removed only in the
                // finally block; the msVal from the "getms" run is passed as the starting
                // timestamp.
                DDFResult_PD scriptRes = extInvoker.executeScript(new String[]{scriptTgrPath, "-directory", Utils.getDSLogDir(), "-operation", "access", "-ip", ipaddress, "-timestamp", msVal, "-suppress"});
                List<StateRecordProperty> retValues = scriptRes.getReturnVariables();
                // Every return variable is added to the state, whatever the "ddfld_RC" value is.
                state.addProperties(retValues);

                StateRecordProperty overallResult = scriptRes.getReturnVariable("ddfld_RC");
                // A "fail" value is only logged with the script's stderr; the method still reports
                // success.
                if (overallResult != null && "fail".equals(overallResult.getSimpleValue()) ) {
                    MYLOGGER.severe ("*** Log digger failed to analyze log files. stderr: " + scriptRes.getStderr() + " ***");
                }
            }
        } catch (InvokerException e) {
            // Catches an InvokerException thrown while copying files, running the script or adding
            // loggers, and returns "1" after the finally block has run.
            state.setOutput(MSG_ERROR);
            state.setDetails(MSG_FAILED);
            MYLOGGER.log(Level.SEVERE, "*** Exception occurred during system access ***", e);
            return "1";
        } finally {
            // Runs on every exit, including the early returns, and removes loggers only if the
            // first was added. A failed removal is logged and does not change the result.
            if (decreaseLogs) {
                try {
                    extInvoker.lwiRemoveLogger("com.ibm.usmi.systems");                
                    extInvoker.lwiRemoveLogger("com.ibm.usmi.services.accesspoint");
                } catch (InvokerException e) {
                    MYLOGGER.log(Level.SEVERE, "*** Exception occurred during LWI remove loggers ***", e);
                }
            }
        }
        
        // success
        StateRecordProperty success = new StateRecordProperty("result");
        success.setType(TYPE.string);
        success.setSimpleValue("success");
        if (analyzelogs) {
            state.setOutput(MSG_COMPLETED_LOGS);
        } else {
            state.setOutput(MSG_COMPLETED);
        }
        state.addProperty(success);
        return "0";
    }

}
