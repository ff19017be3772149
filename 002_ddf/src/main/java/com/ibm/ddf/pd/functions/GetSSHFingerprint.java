/*
 * Runs the remoteexec script with a get_fingerprint operation against the host named by the
 * state's ipaddress property. Before that, it copies two jars and the script to the DS host
 * through the cached external invoker. Every variable the script returns is added to the state
 * record, and the remote return code decides the outcome. A missing ipaddress or any
 * InvokerException yields "1". A non-success code or a missing result variable sets the step
 * status to complete-with-error and still yields "0".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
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
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public final class GetSSHFingerprint implements IPDFunction {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    private static final String MSG_FAILED = "Failed";
    private static final String MSG_FAILED_DETAIL = "Unable to retrieve SSH fingerprint";
    private static IPDFunction instance = null;

    synchronized public static IPDFunction getInstance() {
	if (null == instance) {
	    instance = new GetSSHFingerprint();
	}

	return instance;
    }

    
    private GetSSHFingerprint() {
    }
    
    @Override
    public String help() {
	return "HELP: GetSSHFingerprint";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
	final IExternalInvoker extInvoker = DDFCache.getExternalInvoker();

	DDFResult_PD res = null;
	StateRecordProperty resultValue = null;
	String scriptTrgtPath = null;
	String ipaddress = null;
	try {
	    // The value is resolved through Utils with referenceRetriever; null and empty both count
	    // as missing and reach the catch block below as an InvokerException.
	    ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);

	    if (null == ipaddress || ipaddress.isEmpty()) {
		throw new InvokerException("*** ipaddress not supplied ***");
	    }

 	    // The jars and script are copied on every call, with no installed-file bookkeeping;
 	    // copyScriptToDS returns the target path that becomes the first command element.
 	    Utils.copyJarToDS("remoteexec.jar", extInvoker);
	    Utils.copyJarToDS("ssh.jar", extInvoker);	   
	    scriptTrgtPath = Utils.copyScriptToDS("remoteexec", extInvoker);

	    List<String> copycmd = new ArrayList<String>();
	    copycmd.add(scriptTrgtPath);
	    copycmd.add("ipaddress=" + ipaddress);
	    copycmd.add("operation=get_fingerprint");
	    String cmdLineArray[] = copycmd.toArray(new String[0]);

	    res = extInvoker.executeScript(cmdLineArray);

	    MYLOGGER.finest("Result returned from remote executor " + res);
	    
	    List<StateRecordProperty> retValues = res.getReturnVariables();
	    // Return variables are added before rc is checked, so they stay in the state even when the
	    // step then fails.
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
