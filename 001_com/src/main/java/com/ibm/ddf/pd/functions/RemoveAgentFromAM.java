/*
 * Removes from the agent manager the agent whose IP list contains the step's ipaddress, using
 * three invoker calls in order. It retrieves all agents and parses the managed element ID from
 * stdout, logically deletes that ID, then purges it. The outcome goes into a "result" string
 * property on the state: success, fail_auth, fail_retrieve, fail_delete or fail_purge. Only a
 * missing ipaddress or password returns "1"; every other path returns "0".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Removes an agent from the Agent Manager
*/
public final class RemoveAgentFromAM implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private static final String IP_ADDRS_ATTR = "IP address:";
    private static final String MGMT_ID_ATTR = "ManagedElement ID:";

    private static final String MSG_FAILED = "Failed";
    private static final String MSG_MISSING_IP_PASSWORD_FAILED = "Can not retrieve IP address and/or password";

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static IPDFunction instance = null;

    /**
    * private constructor, use getInstance()
    */
    private RemoveAgentFromAM() {
    };

    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new RemoveAgentFromAM();
        }
        return instance;
    }

    @Override
    public String help() {
        return "HELP: RemoveAgentFromAM";
    }

    /**
     * Each failure stage records its own result value and returns immediately, so the later calls
     * run only after the earlier ones succeed.
     */
    @Override
    public String invoke(final StateRecord state, final IStateProperty referenceRetriever) {
        IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
        final String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
        final String password = Utils.getStateRecordProperty(state.getProperty("password"), referenceRetriever);

        // Both values are passed to the invoker, so an empty or unresolved value stops the step
        // before any call is made.
        if (ipaddress == null || ipaddress.isEmpty() || password == null || password.isEmpty()) {
            state.setOutput(MSG_FAILED);
            state.setDetails(MSG_MISSING_IP_PASSWORD_FAILED);
            MYLOGGER.log(Level.SEVERE, "*** ipaddress and/or password is missing ***");
            return "1";
        }

        StateRecordProperty result = new StateRecordProperty("result");
        result.setType(StateRecordProperty.TYPE.string);

        // 1. issue agentmanager -retrieve call
        String meID = "";
        try {
            meID = retrieveAgents(extInvoker, password, ipaddress);
        } catch (InvokerException e) {
            MYLOGGER.log(Level.SEVERE, "*** Exception occurred during agent removal ***", e);
            DDFResult res = e.getFailedFRestult();
            // A failed retrieve with return code 3 is reported as fail_auth; any other return
            // code, or no failed result at all, is reported as fail_retrieve.
            if (res != null && res.getReturnCode() == 3) {
                result.setSimpleValue("fail_auth");
                state.addProperty(result);
                return "0";
            } else {
                result.setSimpleValue("fail_retrieve");
                state.addProperty(result);
                return "0";
            }
        }

        // An empty meID means no listed agent has this address; the delete and purge are skipped
        // and the step still reports success.
        if (!meID.isEmpty()) {

            // 2. issue agentmanager -delete call
            try {
                // The logical delete must succeed before the purge is attempted.
                extInvoker.agentManagerLogicallyDeleteAgent(password, meID);
            } catch (InvokerException e) {
                MYLOGGER.log(Level.SEVERE, "*** Exception occurred during agent removal ***", e);
                result.setSimpleValue("fail_delete");
                state.addProperty(result);
                return "0";
            }

            // 3. issue agentmanager -purge
            try {
                extInvoker.agentManagerPurgeAgent(password, meID);
            } catch (InvokerException e) {
                MYLOGGER.log(Level.SEVERE, "*** Exception occurred during agent removal ***", e);
                result.setSimpleValue("fail_purge");
                state.addProperty(result);
                return "0";
            }
        }

        result.setSimpleValue("success");
        state.addProperty(result);
        return "0";
    }

    private String retrieveAgents(IExternalInvoker dsInvoker, String password, String agentIP)
            throws InvokerException {
        DDFResult result = dsInvoker.agentManagerRetrieveAgents(password);
        BufferedReader reader = new BufferedReader(new StringReader(result.getStdout()));
        String line = null;
        String meID = "";
        try {
            boolean found = false;
            while ((line = reader.readLine()) != null) {

                // find line with IP address:
                if (line.startsWith(IP_ADDRS_ATTR)) {
                    line = line.trim();
                    // Splitting on the label text leaves an empty first token and the rest of the
                    // line; a line with nothing after the label yields fewer than two tokens and
                    // throws.
                    String[] tokens = line.split(IP_ADDRS_ATTR);
                    if (tokens.length != 2) {
                        throw new InvokerException("*** Unable to parse 'IP address' attribute: " + line + " ***");
                    }
                    String ips = tokens[1].trim();
                    String[] ip_tokens = ips.split(",");
                    if (ip_tokens.length < 1) {
                        throw new InvokerException("*** Unable to parse ip list: " + ips + " ***");
                    }
                    for (String ip : ip_tokens) {
                        if (ip.trim().equals(agentIP)) {
                            // found is never reset, so the first ID line after any matching IP
                            // line is taken.
                            found = true;
                            break;
                        }
                    }
                    // Skips the ID check so an IP line is never also read as an ID line.
                    continue;
                }
                if (line.startsWith(MGMT_ID_ATTR) && found) {
                    line = line.trim();
                    String[] tokens = line.split(MGMT_ID_ATTR);
                    if (tokens.length != 2) {
                        throw new InvokerException("*** Unable to parse 'ManagedElement ID:' attribute: " + line
                                + " ***");
                    }
                    meID = tokens[1].trim();
                    // Stops at the first ID after a match; later agents are not examined.
                    break;
                }
            }

        } catch (IOException e) {
            throw new InvokerException("*** Error occurred when reading from BufferedReader ***", e);
        }
        MYLOGGER.info("meID for the given ipaddress: " + agentIP + " " + meID);
        return meID;
    }
}
