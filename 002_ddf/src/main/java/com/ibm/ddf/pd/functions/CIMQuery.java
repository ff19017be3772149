/*
 * Probes a CIM server for namespaces and records the outcome as a string property named 'result'
 * on the function record. invoke resolves the connection fields through
 * Utils.getStateRecordProperty and opens a DDFCimClient. It then calls callGetNamespace up to
 * three times, trying the next namespace only while the previous attempt returned "fail".
 * callGetNamespace turns an empty enumeration or a classified exception into an outcome string,
 * using the three private predicates at the end. invoke returns "0" on every path, so callers must
 * read 'result' to learn what happened.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.DDFCimClient;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.sentrysoftware.wbem.javax.cim.CIMObjectPath;
import org.sentrysoftware.wbem.javax.cim.CIMProperty;
import org.sentrysoftware.wbem.javax.wbem.CloseableIterator;
import org.sentrysoftware.wbem.javax.wbem.WBEMException;

/**
 * @blockdoc This function performs a CIM query
 * 
 */
@Copyright(value = "\n\n"
    + "Licensed Materials - Property of Examplesoft\n\n"
    + "(C) Copyright Examplesoft Inc. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "Examplesoft Inc.\n\n\n")
public final class CIMQuery implements IPDFunction {

    /** Logger */
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    
    /** Defines the return values from the function */
    private static final String OUTPUT_AUTHFAIL = "fail_auth";
    /**
     * Besides "success" and "fail", these are the outcome strings callGetNamespace can return for
     * invoke to place in 'result'.
     */
    private static final String OUTPUT_REACHFAIL = "reach_fail";
    private static final String OUTPUT_NOTFOUND = "notfound";
    private static final String OUTPUT_SRV_UNAVAIL = "service_unavailable";
    
    /** Defines the values: input parameters type */
    private static final String INPUT_TYPE_VAL_IPV6 = "6";
    
    /**
     * invoke tries these in order: the two interop namespaces with CIM_Namespace, then the root
     * namespace with __NAMESPACE as the last resort.
     */
    private static final String STD_NAMESPACE = "/root/interop";
    private static final String ALT_STD_NAMESPACE = "/root/pg_interop";
    private static final String ROOT_NAMESPACE = "/root";
    private static final String STD_NAMESPACE_CLASS = "CIM_Namespace";
    private static final String ROOT_NAMESPACE_CLASS = "__NAMESPACE";
    
    /** Singleton instance of the function */
    private static IPDFunction instance = null;

    /**
     * Constructor
     * <p>
     * Intentionally declared to be private, preventing instantiation of this class
     */
    private CIMQuery() {
        // Do nothing
    }

    /**
     * Get the signleton instance of this class
     * 
     * @return The singleton instance
     */
    public static synchronized IPDFunction getInstance() {
        // Because getInstance is synchronized, concurrent first calls still create only one
        // instance.
        if (instance == null) {
            instance = new CIMQuery();
        }
        return instance;
    }

    /**
     * provides help information for the function
     * 
     * @return help information
     */
    @Override
    public String help() {
        String help = "HELP: CIMQuery";
        return help;
    }

    /**
     * Customization Point Description: The core part of function 'CIMQuery'
     * 
     * @return The return code
     * @param state the function record, read for 'ipaddress', 'type', 'port',
     *            'username' and 'password'; the outcome is added as 'result'
     * @param referenceRetriever 
     */
    @Override
    public String invoke(final StateRecord state, IStateProperty referenceRetriever) {
        
        StateRecordProperty result = new StateRecordProperty("result");
        result.setType(StateRecordProperty.TYPE.string);
        
        // A property of type rel yields the value of the flow property it refers to, and a missing
        // property or missing referent yields "".
        final String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
        final String type = Utils.getStateRecordProperty(state.getProperty("type"), referenceRetriever);
        final String port  = Utils.getStateRecordProperty(state.getProperty("port"), referenceRetriever);
        final String username = Utils.getStateRecordProperty(state.getProperty("username"), referenceRetriever);;
        final String password = Utils.getStateRecordProperty(state.getProperty("password"), referenceRetriever);;
        
        // Only the address and the credentials are required; an empty port or type is passed on
        // unchecked. Missing input is reported as "fail", yet the return code is still "0".
        if (ipaddress == null || ipaddress.isEmpty() ||
                username == null || username.isEmpty() || 
                password == null || password.isEmpty()) {
            MYLOGGER.severe("*** At least one argument not supplied ***");
            result.setSimpleValue("fail");
            state.addProperty(result);
            return "0";
        }
        
        DDFCimClient client;
        
        // Wraps IPv6 literals in brackets, so type "6" with address fe80::1 becomes "[fe80::1]".
        // Any other type, including "", leaves the address unchanged.
        final String eperfIP = (type != null && type.equals(INPUT_TYPE_VAL_IPV6)) ? "[" + ipaddress + "]" : ipaddress;
        
        try {
            client = new DDFCimClient(eperfIP, port, username, password);
        } catch (WBEMException e) {
            result.setSimpleValue("fail");
            state.addProperty(result);
            return "0";
        }
        
        // The != test compares references. It works because callGetNamespace returns the same
        // interned literal "fail", so any other outcome, even reach_fail or fail_auth, ends the
        // fallback.
        String r = callGetNamespace(client, STD_NAMESPACE, STD_NAMESPACE_CLASS);
        if (r != "fail") {
            result.setSimpleValue(r);
            state.addProperty(result);
            return "0";
        } else {
            r = callGetNamespace(client, ALT_STD_NAMESPACE, STD_NAMESPACE_CLASS);
            if (r != "fail") {
                result.setSimpleValue(r);
                state.addProperty(result);
                return "0";
            } else {
                // The root probe is the last attempt, so its outcome is stored whatever it is,
                // including "fail".
                r = callGetNamespace(client, ROOT_NAMESPACE, ROOT_NAMESPACE_CLASS);
                result.setSimpleValue(r);
                state.addProperty(result);
                return "0";
            }
        }
    }

    /**
     * Calls getNamespaces()
     * @param client the CIM client
     * @param namespace the string to pass to CIM
     * @param namespaceClass the string to pass to CIM
     */
    private String callGetNamespace(DDFCimClient client, String namespace, String namespaceClass) {
        List<String> ns = new ArrayList<String>();
        try {
            ns = getNamespaces(client, namespace, namespaceClass);
            // An enumeration with no names counts as "fail", which lets invoke move on to the next
            // namespace.
            if (!ns.isEmpty()) {
                return "success";
            }
            return "fail";
        } catch (InvokerException e) {
            // An InvokerException with no cause is reported as notfound, which stops the fallback
            // in invoke.
            if (e.getCause() == null) {
                MYLOGGER.severe("*** FATAL: Unable to receive WBEMException from CIM failure ***");
                return OUTPUT_NOTFOUND;
            } else {
                // The cause is cast to WBEMException, so these checks expect invoker failures to
                // wrap one. Unreachability is tested first, then access denied, then HTTP 503. Any
                // other error gives "fail" and lets invoke try the next namespace.
                if (!isReachable((WBEMException) e.getCause())) {
                    MYLOGGER.severe("*** CIM not reachable ***");
                    return OUTPUT_REACHFAIL;
                } else if (isAuthFailed((WBEMException) e.getCause())) {
                    MYLOGGER.severe("*** CIM authentication fail ***");
                    return OUTPUT_AUTHFAIL;
                } else if (isServiceUnavailable503((WBEMException) e.getCause())) {
                    MYLOGGER.severe("*** CIM HTTP 503 service unavalidable ***");
                    return OUTPUT_SRV_UNAVAIL;
                } else {
                    return "fail";
                }
            }
        }
    }
    
    /**
     * Get all namespaces via the CIM client.
     * 
     * @return String list of namespace names
     * @throws InvokerException thrown by DDFCIMClient
     */
    private List<String> getNamespaces(DDFCimClient client, String namespace, String namespaceClass) throws InvokerException {
        // The query uses the short timeout from DDFCache. A null iterator produces an empty list,
        // which callGetNamespace treats as "fail".
        CloseableIterator<?> it = client.enumerateInstanceNames(namespace, namespaceClass, DDFCache.getShortTimeout());
        List<String> retList = new ArrayList<String>();

        if (it != null)  {
            try {
            while (it.hasNext()) {
                final CIMObjectPath namespacePath = (CIMObjectPath) it.next();
                // Collects the Name key of each instance path, skipping paths without it and names
                // already seen. The finally block closes the iterator even if iteration throws.
                final CIMProperty<?> property = namespacePath.getKey("Name");
                if (property != null){
                    final String namespaceV = (String)property.getValue();
                    if (!retList.contains(namespaceV))
                        retList.add(namespaceV);
                }
            }
            } finally {
                it.close();
            }
        }

        return retList;
    }

    private static boolean isAuthFailed(final WBEMException ex) {
        boolean isAuthFailed = false;
        // Only the CIM_ERR_ACCESS_DENIED status counts as an authentication failure.
        if (ex.getID() == WBEMException.CIM_ERR_ACCESS_DENIED) {
            isAuthFailed = true;
        }

        MYLOGGER.finest("Exiting isAuthFailed with isAuthFailed: " + isAuthFailed);
        return isAuthFailed;
    }

    private static boolean isReachable(final WBEMException ex) {
        boolean isReachable = true;
        final Throwable t = ex.getCause();
        // Judges reachability from the text of the nested cause. A message containing "timed out"
        // or "No route to host" means unreachable, and a missing cause or message counts as
        // reachable.
        if (t != null && t.getMessage() != null) {
            if (t.getMessage().contains("timed out") ||  t.getMessage().contains("No route to host")) {
                isReachable = false;
            } 
        }
        MYLOGGER.finest("Exiting isReachable with isReachable: " + isReachable);
        return isReachable;
    }

    private static boolean isServiceUnavailable503(final WBEMException ex) {
        boolean isSrvUnavail = false;
        // Both conditions must hold: the CIM_ERR_FAILED status and a message containing "503 -
        // Service Unavailable".
        if (ex.getID() == WBEMException.CIM_ERR_FAILED) {
            if (ex.getMessage() != null && ex.getMessage().contains("503 - Service Unavailable")) {
                isSrvUnavail = true;
            }
        }

        MYLOGGER.finest("Exiting isServiceUnavailable503 with isSrvUnavail: " + isSrvUnavail);
        return isSrvUnavail;
    }
}
