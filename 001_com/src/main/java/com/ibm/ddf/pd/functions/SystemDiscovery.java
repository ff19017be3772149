/*
 * Discovers a system at an IP address through the Director command-line invoker, and by default
 * captures logs around the discovery. A jar and script matched to the Director version are copied
 * over, a starting timestamp is recorded, and three loggers are raised to FINEST. After a pause
 * the system is discovered, the loggers are removed, and the script reads the logs for the
 * "discovery" operation. analyzeLogResults then reduces the per-protocol results (cas, cim, ssh,
 * dcom) to a single "log_result" property. A nonzero discovery return code counts as a failure.
 * The finally block removes the loggers only if an exit happens while they are still raised, and
 * invoke returns "0" with result=success or "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.PDConstants.CASDiscoveryResult;
import com.ibm.ddf.pd.PDConstants.CIMDiscoveryResult;
import com.ibm.ddf.pd.PDConstants.DCOMDiscoveryResult;
import com.ibm.ddf.pd.PDConstants.SSHDiscoveryResult;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SystemDiscovery implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    private static final String MSG_ERROR = "Error";
    private static final String MSG_DICOVERY_INVOCATION_FAILED = "Discovery invocation was unsuccessful";
    private static final String MSG_LOG_ANALYZER_FAILED = "Unable to analyze discovery logs";
    private static final String MSG_CANT_GET_IP = "Can't retrieve IP address";
    private static final String MSG_FAILED_DSVER = "Unable to retrieve Director version";
    private static final String MSG_DISCOVERY_WITH_LOGS_COMPLETE = "Processed discovery logs";
    private static final String MSG_DISCOVER_COMPLETE = "Discovery completed";
    private static final String INPUT_ANALYZE_LOGS = "analyzelogs";
    /**
     * Key of the summary property built by analyzeLogResults; the four constants below are its
     * possible values.
     */
    private static final String RET_LOG_RESULT = "log_result";
    private static final String RET_LOG_RESULT_DATA_PERSISTED = "data_persisted_ok";
    private static final String RET_LOG_RESULT_PERSIST_FAILED = "data_persisted_failed";
    private static final String RET_LOG_RESULT_NO_DATA = "no_data";
    private static final String RET_LOG_RESULT_UNKNOWN = "unknown";
    /**
     * Created lazily by the synchronized getInstance and shared by all callers; invoke holds its
     * working data only in locals.
     */
    private static IPDFunction instance = null;
    /**
     * Pause in milliseconds between raising the loggers and starting the discovery.
     */
    private static final long SLEEP_TIME = 5000L;
    
    private SystemDiscovery() {
    }
    
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new SystemDiscovery();
        }
        return instance;
    }
    
    @Override
    public String help() {
        return "HELP: SystemDiscovery";
    }
    
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        String ipAddress = null;
        
        // Retrieve arguments
        boolean analyzelogs = true;         // analyze logs by default
        StateRecordProperty analyzeLogsArg = state.getProperty(INPUT_ANALYZE_LOGS);
        if (analyzeLogsArg != null) {
            analyzelogs = Boolean.parseBoolean(analyzeLogsArg.getSimpleValue());
        }
        
        StateRecordProperty ipArg = state.getProperty("ipaddress");
        // A rel-typed address names another property, which the retriever resolves. If it cannot
        // be resolved, the call returns "1" before anything touches the Director.
        if (ipArg.getType().equals(TYPE.rel)) {
            StateRecordProperty property = referenceRetriever.getReferenceProperty(ipArg.getSimpleValue());
            if (property == null) {
                state.setOutput("Completed with errors");
                state.setDetails(MSG_CANT_GET_IP);
                return "1";
            } else {
                ipAddress = property.getSimpleValue();
            }
        } else {
            ipAddress = ipArg.getSimpleValue();
        }
        
        // Stays null unless logs are analyzed.
        StateRecordProperty logResult = null;
        boolean decreaseLogs = false;
        
        IExternalInvoker extInvoker = DDFCache.getExternalInvoker();

        // Declared before the try so the finally block can use it to choose which loggers to
        // remove.
        VRMF dsVersion = null;
        try {
            IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();

            // the Director version selects which log digger jar and script are used
            dsVersion = DDFCache.getDirectorVersion();
            // A release of zero counts the same as no version; this return comes before any logger
            // is added.
            if (dsVersion == null || dsVersion.getRelease() == 0) {
                state.setOutput(MSG_ERROR);
                state.setDetails(MSG_FAILED_DSVER);
                return "1";
            }
            
            String scriptTgrPath = "";
            String msVal = null;
            if (analyzelogs) {
                Utils.copyJarToDS("norvovan-1.1.0.jar", extInvoker);

                if ((dsVersion.compareTo(new VRMF("6.2.1.1")) == 0) || (dsVersion.compareTo(new VRMF("6.2.1.2")) == 0)) {
                    Utils.copyJarToDS("ddfld-6.2.1.1.jar", extInvoker);
                    scriptTgrPath = Utils.copyScriptToDS("ddfldcli-6.2.1.1", extInvoker);
                } else if (dsVersion.compareTo(new VRMF("6.3.0.0")) == 0) {
                    Utils.copyJarToDS("ddfld-6.3.0.0.jar", extInvoker);
                    scriptTgrPath = Utils.copyScriptToDS("ddfldcli-6.3.0.0", extInvoker);
                } else if (dsVersion.compareTo(new VRMF("6.3.2.0")) == 0) {
                    Utils.copyJarToDS("ddfld-6.3.2.0.jar", extInvoker);
                    scriptTgrPath = Utils.copyScriptToDS("ddfldcli-6.3.2.0", extInvoker);
                } else {
                    Utils.copyJarToDS("ddfld-6.3.2.0.jar", extInvoker);
                    scriptTgrPath = Utils.copyScriptToDS("ddfldcli-6.3.2.0", extInvoker);
                }
                
                // get the timestamp from which the logs are analyzed
                DDFResult_PD scriptRes = extInvoker.executeScript(new String[]{scriptTgrPath, "-operation", "getms"});
                
                // The return variables are scanned for the key "ms", and the first match is used.
                List<StateRecordProperty> retValues = scriptRes.getReturnVariables();
                for (StateRecordProperty valueProp : retValues) {
                    if (valueProp.getKey().equals("ms")) {
                        msVal = valueProp.getSimpleValue();
                        break;
                    }
                }
                // This return comes before any logger is added, so the finally block removes
                // nothing.
                if (msVal == null) {
                    state.setOutput("Completed with errors");
                    state.setDetails(MSG_LOG_ANALYZER_FAILED);
                    return "1";
                }

                // add loggers
                extInvoker.lwiAddLogger("com.ibm.usmi.systems", "FINEST");               
                // Set once the first add returns, so the finally block removes the loggers even
                // when a later add fails.
                decreaseLogs = true;
                // Both branches add the same two loggers, so every version raises the same three.
                if ( (dsVersion.compareTo(new VRMF("6.3.0.0")) == 0)
                  || (dsVersion.compareTo(new VRMF("6.3.2.0")) == 0) ) {
                    extInvoker.lwiAddLogger("com.ibm.usmi.kernel.discovery", "FINEST");
                    extInvoker.lwiAddLogger("com.tivoli.twg.engine.slp", "FINEST");               
                } else {
                    extInvoker.lwiAddLogger("com.ibm.usmi.kernel.discovery", "FINEST");               
                    extInvoker.lwiAddLogger("com.tivoli.twg.engine.slp", "FINEST");
                }
                
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    MYLOGGER.log(Level.SEVERE, "*** InterruptedException occurred when waiting for adding the loggers ***", e);
                }
            }
    
            // discover the system
            DDFResult discoveryRes = dsInvoker.discover(ipAddress);

            // A nonzero code returns "1" while the loggers are still raised; decreaseLogs is still
            // true, so the finally block removes them.
            if (discoveryRes.getReturnCode() != 0) {
                state.setOutput("Completed with errors");
                state.setDetails(MSG_DICOVERY_INVOCATION_FAILED);
                return "1";
            }

             // remove loggers
            if (analyzelogs) {
                // Capture stops right after discovery and before the logs are analyzed. If any
                // removal throws, decreaseLogs stays true and the finally block tries all three
                // again.
                extInvoker.lwiRemoveLogger("com.ibm.usmi.systems");
                if ( (dsVersion.compareTo(new VRMF("6.3.0.0")) == 0)
                  || (dsVersion.compareTo(new VRMF("6.3.2.0")) == 0) ) {
                    extInvoker.lwiRemoveLogger("com.ibm.usmi.kernel.discovery");
                    extInvoker.lwiRemoveLogger("com.tivoli.twg.engine.slp");
                } else {
                    extInvoker.lwiRemoveLogger("com.ibm.usmi.kernel.discovery");
                    extInvoker.lwiRemoveLogger("com.tivoli.twg.engine.slp");
                }
                // Cleared so the finally block does not remove the loggers a second time.
                decreaseLogs = false;
                

                // parse new results
                DDFResult_PD scriptRes = extInvoker.executeScript(new String[]{scriptTgrPath, "-directory", Utils.getDSLogDir(), "-operation", "discovery", "-ip", ipAddress, "-timestamp", msVal, "-suppress"});
                List<StateRecordProperty> retValues = scriptRes.getReturnVariables();
                
                // A "fail" value is only logged here; whether the call fails is decided by the
                // null check on logResult below.
                StateRecordProperty overallResult = scriptRes.getReturnVariable("ddfld_RC");
                if (overallResult != null && "fail".equals(overallResult.getSimpleValue()) ) {
                    MYLOGGER.severe ("*** Log digger failed to analyze log files. stderr: " + scriptRes.getStderr() + " ***");
                }
                
                // Added before the analysis, so these variables stay on the state even when the
                // call then returns "1".
                state.addProperties(retValues);

                // Returns null when any of the four protocol results is missing, and that ends the
                // call with "1".
                logResult = analyzeLogResults(retValues);
                
                if (logResult == null) {
                    MYLOGGER.severe ("*** Log digger failed to analyze log files. stderr: " + scriptRes.getStderr() + " ***");
                    state.setOutput("Completed with errors");
                    state.setDetails(MSG_LOG_ANALYZER_FAILED);
                    return "1";
                }
                // The single summary property is wrapped in a one-element list for addProperties.
                state.addProperties(Collections.singletonList(logResult));
            }
        } catch (InvokerException e) {
            // Any InvokerException, from copying files through to running the script, gets the
            // same details text as a nonzero discovery code.
            state.setOutput("Completed with errors");
            state.setDetails(MSG_DICOVERY_INVOCATION_FAILED);
            MYLOGGER.log(Level.SEVERE, "*** Exception occurred during system discover ***", e);
            return "1";
        } finally {
            if (decreaseLogs) {
                try {
                    extInvoker.lwiRemoveLogger("com.ibm.usmi.systems");                
                    // The null check covers an exit before the version was read; both branches
                    // remove the same two loggers.
                    if (dsVersion != null && ((dsVersion.compareTo(new VRMF("6.3.0.0")) == 0)
                          || (dsVersion.compareTo(new VRMF("6.3.2.0")) == 0)) ) {
                        extInvoker.lwiRemoveLogger("com.ibm.usmi.kernel.discovery");
                        extInvoker.lwiRemoveLogger("com.tivoli.twg.engine.slp");
                    } else {
                        extInvoker.lwiRemoveLogger("com.ibm.usmi.kernel.discovery");
                        extInvoker.lwiRemoveLogger("com.tivoli.twg.engine.slp");
                    }
                } catch (InvokerException e) {
                    MYLOGGER.log(Level.SEVERE, "*** Exception occurred during LWI remove loggers ***", e);
                }
            }
        }
        
        
        // The output is the same with or without log analysis; details are set only when logs were
        // analyzed.
        StateRecordProperty success = new StateRecordProperty("result");
        success.setType(TYPE.string);
        success.setSimpleValue("success");
        state.setOutput(MSG_DISCOVER_COMPLETE);
        if (analyzelogs) {
            state.setDetails(MSG_DISCOVERY_WITH_LOGS_COMPLETE);
        }
        state.addProperty(success);
        return "0";
    }

    /**
     * Collects the cas_RC, cim_RC, ssh_RC and dcom_RC values, each mapped to its enum by valueOf
     * on the exact string; if a key appears more than once, the last one wins. Enum.valueOf throws
     * IllegalArgumentException for a string that is not a constant name, and the invoke caller
     * catches only InvokerException.
     */
    private StateRecordProperty analyzeLogResults(List<StateRecordProperty> retValues) {
        CASDiscoveryResult casResult = null;
        CIMDiscoveryResult cimResult = null;
        SSHDiscoveryResult sshResult = null;
        DCOMDiscoveryResult dcomResult = null;

        StateRecordProperty result = null;
        
        for (StateRecordProperty prop : retValues) {
            if (prop.getKey().equals("cas_RC")) {
                casResult = CASDiscoveryResult.valueOf(prop.getSimpleValue());
                continue;
            }
            if (prop.getKey().equals("cim_RC")) {
                cimResult = CIMDiscoveryResult.valueOf(prop.getSimpleValue());
                continue;
            }
            if (prop.getKey().equals("ssh_RC")) {
                sshResult = SSHDiscoveryResult.valueOf(prop.getSimpleValue());
                continue;
            }
            if (prop.getKey().equals("dcom_RC")) {
                dcomResult = DCOMDiscoveryResult.valueOf(prop.getSimpleValue());
                continue;
            }
        }
        
        // all four results are expected before making decisions
        if ((casResult == null) || (cimResult == null) || (sshResult == null) || (dcomResult == null)) {
            MYLOGGER.log(Level.SEVERE, "*** Error occured in analyzing discovery log. Not all results received. ***");
            return null;
        }
        
        // Only reached when all four results are present.
        result = new StateRecordProperty(RET_LOG_RESULT);
        result.setType(TYPE.string);
    

        // The checks run in this order: any OK wins first. For example, cas SLP_NO_RSP, cim
        // SLP_RSP_RCV_NO_WBEM, dcom NO_RSP and ssh OK gives data_persisted_ok.
        if ((casResult == CASDiscoveryResult.OK) || (cimResult == CIMDiscoveryResult.OK)
                || (sshResult == SSHDiscoveryResult.OK) || (dcomResult == DCOMDiscoveryResult.OK)) {
            // data obtained OK by one of the attempts so system is manageable
            result.setSimpleValue(RET_LOG_RESULT_DATA_PERSISTED);
        } else {
            // Each protocol has its own set of no-response values, and all four must fall in their
            // sets. For example, cas SLP_NO_RSP, cim SLP_RSP_RCV_NO_WBEM, ssh NO_RSP and dcom
            // NO_RSP gives no_data.
            if (((casResult == CASDiscoveryResult.SLP_NO_RSP)||(casResult == CASDiscoveryResult.SLP_RSP_RCV_VAL_FAILED)||(casResult == CASDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR))
                     && ((cimResult == CIMDiscoveryResult.SLP_NO_RSP)||(cimResult == CIMDiscoveryResult.SLP_RSP_RCV_VAL_FAILED)||(cimResult == CIMDiscoveryResult.SLP_RSP_RCV_NO_WBEM)||(cimResult == CIMDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR))
                    && sshResult == SSHDiscoveryResult.NO_RSP && dcomResult == DCOMDiscoveryResult.NO_RSP) {
                // no data discovered for this node
               result.setSimpleValue(RET_LOG_RESULT_NO_DATA);
            } else if ((casResult == CASDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED)
                    && (cimResult == CIMDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED)
                    && (sshResult == SSHDiscoveryResult.RSP_RCV_NO_PERSISTED)
                    && (dcomResult == DCOMDiscoveryResult.RSP_RCV_NO_PERSISTED)) {
               // data obtained but was not persisted - this is a system error.
               result.setSimpleValue(RET_LOG_RESULT_PERSIST_FAILED);
            } else {
                // Any other mix, such as ssh RSP_RCV_NO_PERSISTED with the other three in their
                // no-response sets, ends up here.
                result.setSimpleValue(RET_LOG_RESULT_UNKNOWN);
            }
            
        }
        
        return result;
    }

    
}
