/*
 * Reads a machine ID value from the Windows registry of a remote host by running the remoteexec
 * script on the DS host with the target's ipaddress, username and password. Before the run, each
 * of four jars and the script is copied to the DS host unless the flow utils from
 * referenceRetriever already record it as installed for the director address. Each copy is then
 * recorded. Missing arguments or an InvokerException give "1". A failed return code or an absent
 * result variable marks the step complete-with-error and gives "0".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.PDFlowManager;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public final class GetTwgUidRegistry implements IPDFunction {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    private static final String MSG_FAILED = "Failed";
    private static final String MSG_FAILED_DETAIL = "Unable to retrieve TWG UID";
    /**
     * Public argument name for the registry path; the command line pairs it with REGISTRY_UID in
     * quotes.
     */
    public static final String REGISTRY_PATH = "source_path";
    private static final String REGISTRY_UID =  "SYSTEM\\CurrentControlSet\\Control\\ComputerName\\ComputerName\\TWGMachineID";  
    private static IPDFunction instance = null;

    synchronized public static IPDFunction getInstance() {
	if (null == instance) {
	    instance = new GetTwgUidRegistry();
	}
	return instance;
    }

    
    private GetTwgUidRegistry() {
    }
    
    @Override
    public String help() {
	return "HELP: GetTwgUidRegistry";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
	// The director IP address keys the installed-file bookkeeping, so copies are tracked per DS
	// host rather than per target ipaddress.
	final String ds_ipaddress = DDFCache.getDirectorIPAddress();
	final IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
	final PDFlowManager.FlowUtils bean = referenceRetriever.getFlowUtils();
	DDFResult_PD res = null;
	StateRecordProperty resultValue = null;
	String scriptTrgtPath = null;
	String ipaddress = null;
	String username = null;
	String password = null;

	try {
	    ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
	    username = Utils.getStateRecordProperty(state.getProperty("username"), referenceRetriever);
	    password = Utils.getStateRecordProperty(state.getProperty("password"), referenceRetriever);

	    // All three values must be non-null and non-empty; a missing one is thrown as
	    // InvokerException, so it takes the shared catch path that returns "1".
	    if (null == username || username.isEmpty() || 
		    null == ipaddress || ipaddress.isEmpty() ||
		    null == password || password.isEmpty()) {

		throw new InvokerException("*** At least one argument not supplied ***");
	    }	

 	    // With a null bean, every file is copied on every call and nothing is recorded. With a
 	    // bean, a file copied once is skipped in later calls for the same director address.
 	    if (null == bean || !bean.isInstalledRemoteExec(ds_ipaddress, "jlanclient.jar")) {		
		Utils.copyJarToDS("jlanclient.jar", extInvoker);
		if (null != bean) {
		    bean.addRemoteExecInstalled(ds_ipaddress, "jlanclient.jar");
		}
	    }
	    if (null == bean || !bean.isInstalledRemoteExec(ds_ipaddress, "ssh.jar")) {
		Utils.copyJarToDS("ssh.jar", extInvoker);
		if (null != bean) {
		    bean.addRemoteExecInstalled(ds_ipaddress, "ssh.jar");
		}
	    }
	    if (null == bean || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteaccess.jar")) {
		Utils.copyJarToDS("remoteaccess.jar", extInvoker);
		if (null != bean) {
		    bean.addRemoteExecInstalled(ds_ipaddress, "remoteaccess.jar");
		}
	    }
	    if (null == bean || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec.jar")) {
		Utils.copyJarToDS("remoteexec.jar", extInvoker);
		if (null != bean) {
		    bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec.jar");
		}
	    }
	    if (null == bean || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec")) {
		Utils.copyScriptToDS("remoteexec", extInvoker);
		if (null != bean) {
		    bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec");
		}
	    }

	    // The path is computed here rather than taken from copyScriptToDS, because the copy above
	    // may have been skipped.
	    scriptTrgtPath = Utils.getScriptToDSPath("remoteexec");

	    List<String> copycmd = new ArrayList<String>();
	    copycmd.add(scriptTrgtPath);
	    copycmd.add("ipaddress=" + ipaddress);
	    copycmd.add("protocol=windows");
	    copycmd.add("username=" + username);
	    copycmd.add("password=" + password);
	    copycmd.add("operation=read_registry");	    	 
	    // Produces the argument source_path="<REGISTRY_UID>", with the registry path wrapped in
	    // literal double quotes.
	    copycmd.add(REGISTRY_PATH + "=" + "\"" + REGISTRY_UID + "\"");
	    
	    String cmdLineArray[] = copycmd.toArray(new String[0]);

	    res = extInvoker.executeScript(cmdLineArray);

	    MYLOGGER.finest("Result returned from remote executor " + res);
	    
	    List<StateRecordProperty> retValues = res.getReturnVariables();
	    // Return variables are stored before the code is checked, so they remain in the state even
	    // on failure.
	    state.addProperties(retValues);
	    String rc = Utils.getRemoteExecRC(res, referenceRetriever);
	    
	    // A null rc counts as failure, as does any value other than "success".
	    if (null != rc && rc.equals("success")) {
		resultValue = res.getReturnVariable("result");
		if (null == resultValue) {
		    MYLOGGER.log(Level.SEVERE, "*** A failure occurred during remoteexec execution: could not retrieve result ***");
		    state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
		    state.setOutput(MSG_FAILED);
		    state.setDetails(MSG_FAILED_DETAIL);
    
		    return "0";
		}
	    } else {
		state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
		state.setOutput(MSG_FAILED);
		state.setDetails(MSG_FAILED_DETAIL);
    
		return "0"; // We will return Succ but in fact setting STATUS to FAILED 
	    }

	} catch (InvokerException e) {
	    state.setOutput(MSG_FAILED);
	    state.setDetails(MSG_FAILED_DETAIL);
	    MYLOGGER.log(Level.WARNING, "*** A failure occurred during remoteexec execution ***", e);
	    
	    return "1";
	}

	return "0";
    }
    
}
