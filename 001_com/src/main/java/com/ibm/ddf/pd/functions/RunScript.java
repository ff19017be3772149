/*
 * Runs a named script on the Director server through the external invoker. Every other state
 * property is passed as a key=value argument, and the script's return variables are added to the
 * state record. When the reference retriever supplies a flow state bean, the script is copied only
 * once per Director IP address and script name for that flow; without a bean it is copied on every
 * call. The script's own return code is returned as a string, or "1" when the invoker throws.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.PDFlowManager.FlowStateBean;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class RunScript implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private static final String MSG_SCRIPT_EXEC_FAILED = "Script execution failed";
    private static IPDFunction instance = null;
    
    private RunScript() {
    }
    
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new RunScript();
        }
        return instance;
    }
    
    @Override
    public String help() {
        return "HELP: RunScript";
    }
    
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
        DDFResult_PD res = null;
        // A null bean means no flow state is in use, which forces the script to be copied on every
        // call.
        FlowStateBean bean = referenceRetriever.getFlowStateBean();
        String cmdDisplay = null;
        
        try {
            List<String> cmd = new ArrayList<String>();             
            String scriptName = state.getProperty("script").getSimpleValue(); 

            // The Director IP address is part of the installed-script record, so the same script
            // is copied again for a different Director.
            String ipaddress = DDFCache.getDirectorIPAddress();
            
            // copy the script to the DS if it hasn't already been copied.
            // if a flow state is used then only copy it once for the entire run
            // if no flow state is used then copy it every time
            if (bean == null || !bean.isScriptInstalled(ipaddress, scriptName)) {
                Utils.copyScriptToDS(scriptName, extInvoker);
                if (bean != null) {
                    // keep track that this script has been copied on this appliance
                    bean.addScriptInstalled(ipaddress, scriptName);
                }
            }
            // The path is worked out whether or not a copy happened on this call, so a script
            // installed earlier in the flow still gets its path.
            String scriptTgrPath = Utils.getScriptToDSPath(scriptName);
            cmd.add(scriptTgrPath);
            // Arguments come in the order that getProperties returns them; the "script" property
            // itself is skipped.
            for (StateRecordProperty arg : state.getProperties()) {
                if ("script".equals(arg.getKey())) {
                    continue;
                }
                String paramKey = arg.getKey();
                String paramVal = null;
                // A rel-typed value names another property, which the retriever resolves; if it
                // cannot be resolved, the whole argument is dropped. For example, key "port" with
                // a rel value that resolves to "22" becomes "port=22".
                if (TYPE.rel.equals(arg.getType())) {
                    paramVal = arg.getSimpleValue();
                    StateRecordProperty prop = referenceRetriever.getReferenceProperty(paramVal);
                    if (prop == null) {
                        continue;
                    }
                    paramVal = prop.getSimpleValue();
                } else {
                    // the value is really a string, use it as is.
                    paramVal = arg.getSimpleValue();
                }
                cmd.add(paramKey + "=" + paramVal);
            }

            String[] cmdLineArray = cmd.toArray(new String[0]);
            // deepToString gives "[a, b]", and removing the commas leaves "[a b]"; any commas
            // inside the arguments are removed from this log text too.
            cmdDisplay = Arrays.deepToString(cmdLineArray).replace(",", "");
            MYLOGGER.info("invoking: " + cmdDisplay);
            res = extInvoker.executeScript(cmdLineArray);
        } catch (InvokerException e) {
            // cmdDisplay is set only after the command is built, so a failure while copying leaves
            // it null in the details text.
            state.setOutput("Completed with errors");
            state.setDetails(MSG_SCRIPT_EXEC_FAILED + " " + cmdDisplay);
            MYLOGGER.log(Level.SEVERE, "*** Failed to issue script ***", e);
            return "1";
        }
        // generate properties from the script results
        List<StateRecordProperty> retValues = res.getReturnVariables();
        state.addProperties(retValues);
        // The script's return code is passed through unchanged, and its return variables were
        // already added even when that code is nonzero.
        return String.valueOf(res.getReturnCode());
    }
}
