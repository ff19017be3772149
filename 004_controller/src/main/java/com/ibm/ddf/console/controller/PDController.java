/*
 * Connects the console's problem-resolution and health-test screens to a DDF core, turning core
 * records into UI model objects and UI input back into core updates. The constructor reads the
 * stored preferences, loads the core settings, takes the PD and health modules, checks the
 * preferences, converts them and calls connectToDirector, recording any failure in statusMessage
 * instead of throwing. A problem flow runs as startProblemResolution, then repeated getNextStep
 * and executeStep calls that share flowId and currentStateId; health flows do the same through
 * healthFlowId and healthCurrentStateId. Flows and tests start only while
 * isDirectorConnectionSuccess is true. Starting one clears isReconnectEnabled, which changes how
 * connectToDirector treats later preference changes.
 */
package com.ibm.ddf.console.controller;

import com.ibm.ddf.DDFCLI;
import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.IDDF;
import com.ibm.ddf.SMDFException;
import com.ibm.ddf.console.controller.nls.Messages;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTest.HEALTH_STATUS;
import com.ibm.ddf.console.model.health.HealthTestList;
import com.ibm.ddf.console.model.health.HealthTestResult;
import com.ibm.ddf.console.model.health.exceptions.DDFHealthException;
import com.ibm.ddf.console.model.problemresolution.ProblemCategory;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ProblemList;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepInstruction;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepProperty;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.health.DDFHealthTest;
import com.ibm.ddf.health.DDFHealthTestException;
import com.ibm.ddf.health.DDFHealthTestList;
import com.ibm.ddf.health.IDDFHealth;
import com.ibm.ddf.health.IDDFHealthTest;
import com.ibm.ddf.health.IDDFHealthTestResult;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IDDFPD;
import com.ibm.ddf.pd.PDException;
import com.ibm.ddf.pd.PDProblemCategory;
import com.ibm.ddf.pd.PDProblemDescriptor;
import com.ibm.ddf.pd.PDProblemList;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordUpdate;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;

import java.io.File;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

@Copyright(""
+"\n"
+"\nLicensed Materials - Property of IBM"
+"\n"
+"\n(C) Copyright IBM Corp. 2013 All Rights Reserved."
+"\n"
+"\nUS Government Users Restricted Rights - Use, duplication or"
+"\ndisclosure restricted by GSA ADP Schedule Contract with"
+"\nIBM Corp."
+"\n"
+"\n"
+"")

public class PDController implements IDDFController {
	
	/**
	 * Return codes of the core paired with their text, read only by createMap;
	 * setStatusMessageFromErr and DDFCLI look codes up through MapDDF_RC and never index this
	 * array directly.
	 */
	private static final Object[][] DDF_RC=
		{{new Integer(0), "Successful"},
		{new Integer(1), "Unknown error"},
		{new Integer(2), "Invalid userPrefs.properties file"},
		{new Integer(3), "Invalid property_types.properties file"},
		{new Integer(4), "Invalid Systems Director SSH preferences"},
		{new Integer(5), "Invalid Systems Director preferences"},
		{new Integer(6), "Invalid Systems Director path"},
		{new Integer(7), "Unable to retrieve Systems Director version"},
		{new Integer(8), "Invalid Rule XML file"},
		{new Integer(9), "Invalid Query properties file"},
		{new Integer(10), "Invalid DDF version"},
		{new Integer(11), "Error during report generation"},
		{new Integer(12), "Invalid execution arguments"},
		{new Integer(13), "Invalid dbSchema.properties file"},
		{new Integer(14), "Consistency state changed"},
		{new Integer(15), "Invalid Systems Director credentials"},
		{new Integer(16), "Invalid ddfConfig.properties file"},
		{new Integer(17), "Director server is down"},
		{new Integer(18), "DDF does not support HMS enabled Director server"},
		{new Integer(19), "Invalid DCOM preferences"},
		{new Integer(20), "Invalid CMM preferences"},
		{new Integer(21), "Wrong CMM credentials or connectivity error"},
		{new Integer(22), "Missing product instance"}};
	
	/**
	 * Must stay declared after DDF_RC: static initializers run in text order, so if this line came
	 * first createMap would read a null DDF_RC and class loading would fail.
	 */
	private static final Map<Integer, String> MapDDF_RC = createMap();

	/**
	 * Stays null when the constructor stops before the module lookup, because the product instance
	 * or the settings failed to load.
	 */
	private IDDFPD pdModule = null;
	private IDDFHealth healthModule = null;
	/**
	 * Cache filled by the first successful getProblemList; nothing here clears it, so later calls
	 * return the same list.
	 */
	private ProblemList problems = null;
	/**
	 * Id of the problem flow started last; executeStep, getNextStep and updateUIDDFExec all
	 * address the core with it.
	 */
	private String flowId = null;
	private String currentStateId = null;
	/**
	 * An empty string means the last connection attempt raised no error; otherwise it holds the
	 * text shown to the user and used in the exceptions thrown when a flow starts without a
	 * connection.
	 */
	private String statusMessage = "";
	private DDFProperties ddfProperties = null;
	/**
	 * Starts true so that the first connectToDirector really connects; setPreferences sets it
	 * again and a connect attempt clears it.
	 */
	private boolean dirtyPreferences = true;
	/**
	 * Cleared once a flow or test starts, and not set back anywhere here. From then on, changed
	 * preferences are not applied by connectToDirector.
	 */
	private boolean isReconnectEnabled = true;
	private boolean isDirectorConnectionSuccess = false;
	private String healthCurrentStateId = null;
	private String healthFlowId = null;
	/**
	 * Last converted result per health test id, created on first use by updateResult;
	 * getTestResult reads only from this map.
	 */
	private Map<String,HealthTestResult> results = null;

	/**
	 * Each failing stage records a status message and returns early, leaving the later fields at
	 * their defaults. For example, invalid preferences leave ddfProperties null and the connection
	 * flag false.
	 */
	public PDController(){
		Properties userPrefs = getStoredProperties();
		IDDF ddf = null;
		int RC=0;
		try{
			ddf = DDFFactory.getInstance().getProductSolutionInstance();
		}
		catch(InvokerException e){
			setStatusMessage(e.getMessage());
			return;
		}
		
		// A nonzero code becomes the status text through MapDDF_RC. For example, 2 gives "Failed
		// to initialize DDF. Invalid userPrefs.properties file (return code 2)".
		RC=ddf.loadDDFSettings();
		if (RC!=0){
			setStatusMessageFromErr(RC);
			return;
		}
		
		// The modules are taken before the preferences are checked, so problem and health lists
		// can still be fetched when validation below fails.
		pdModule = ddf.getPDModule();
		healthModule = ddf.getHealthModule();
		
		if(!validateStoredPropertie(userPrefs)){
			return;
		}
		
		ddfProperties = convert2DDFProperties(userPrefs);
		RC=connectToDirector();
		if (RC!=0){
			setStatusMessageFromErr(RC);
		}	
	}
	
	/**
	 * Every key is read under the "com.ibm.ddf" qualifier with the key's own name as the default.
	 * An unset preference therefore comes back as its name, for example "IP" for IP, and
	 * validateStoredPropertie treats that value as missing.
	 */
	public Properties getStoredProperties(){
		
		Properties userPrefs = new Properties();
		String communication = Platform.getPreferencesService().getString("com.ibm.ddf", "COMMUNICATION", "COMMUNICATION", null);
		userPrefs.put("COMMUNICATION", communication); 
		
		String ip = Platform.getPreferencesService().getString("com.ibm.ddf", "IP", "IP", null);
		userPrefs.put("IP", ip);
		
		String dsPath = Platform.getPreferencesService().getString("com.ibm.ddf", "LOCAL_PATH", "LOCAL_PATH", null);
		userPrefs.put("LOCAL_PATH", dsPath);
		
		String port = Platform.getPreferencesService().getString("com.ibm.ddf", "PORT", "PORT", null);
		userPrefs.put("PORT", port);
		
		String user = Platform.getPreferencesService().getString("com.ibm.ddf", "USER", "USER", null);
		userPrefs.put("USER", user);
		
		String password = Platform.getPreferencesService().getString("com.ibm.ddf", "PASSWORD", "PASSWORD", null);
		userPrefs.put("PASSWORD", password);
		
		String sshPort = Platform.getPreferencesService().getString("com.ibm.ddf", "SSH_PORT", "SSH_PORT", null);
		userPrefs.put("SSH_PORT", sshPort);
		
		String sshUser = Platform.getPreferencesService().getString("com.ibm.ddf", "SSH_USER", "SSH_USER", null);
		userPrefs.put("SSH_USER", sshUser);
		
		String sshPassword = Platform.getPreferencesService().getString("com.ibm.ddf", "SSH_PASSWORD", "SSH_PASSWORD", null);
		userPrefs.put("SSH_PASSWORD", sshPassword);
		
		String dcomUser = Platform.getPreferencesService().getString("com.ibm.ddf", "DCOM_USER", "DCOM_USER", null);
		userPrefs.put("DCOM_USER", dcomUser);
		
		String dcomPassword = Platform.getPreferencesService().getString("com.ibm.ddf", "DCOM_PASSWORD", "DCOM_PASSWORD", null);
		userPrefs.put("DCOM_PASSWORD", dcomPassword);
		
		String cmmIP = Platform.getPreferencesService().getString("com.ibm.ddf", "CMM_IP", "CMM_IP", null);
		userPrefs.put("CMM_IP", cmmIP);
		
		String cmmCimPort = Platform.getPreferencesService().getString("com.ibm.ddf", "CMM_CIM_PORT", "CMM_CIM_PORT", null);
		userPrefs.put("CMM_CIM_PORT", cmmCimPort);
		
		String cmmSSHPort = Platform.getPreferencesService().getString("com.ibm.ddf", "CMM_SSH_PORT", "CMM_SSH_PORT", null);
		userPrefs.put("CMM_SSH_PORT", cmmSSHPort);
		
		String cmmUsername = Platform.getPreferencesService().getString("com.ibm.ddf", "CMM_USERNAME", "CMM_USERNAME", null);
		userPrefs.put("CMM_USERNAME", cmmUsername);
		
		String cmmPassword = Platform.getPreferencesService().getString("com.ibm.ddf", "CMM_PASSWORD", "CMM_PASSWORD", null);
		userPrefs.put("CMM_PASSWORD", cmmPassword);
		
		return userPrefs;
		
	}

	/**
	 * Returns false at the first gap it finds, after storing the matching message. A value equal
	 * to its own key name counts as not configured, because getStoredProperties supplies that name
	 * as the default.
	 */
	public boolean validateStoredPropertie(Properties userPrefs){
		String communication = userPrefs.getProperty("COMMUNICATION");
		String ip=  userPrefs.getProperty("IP");
		
		// In local mode the host is always this machine, so an unset IP is not reported as
		// missing.
		if (communication.equals("local")){
			ip = "localhost";
		}
		
		
		//First, we check that mandatory properties are configured
		if (communication.equals("COMMUNICATION")
				|| ip.equals("IP") 
				|| userPrefs.getProperty("LOCAL_PATH").equals("LOCAL_PATH")
				|| userPrefs.getProperty("PORT").equals("PORT") 
				|| userPrefs.getProperty("USER").equals("USER") 
				|| userPrefs.getProperty("PASSWORD").equals("PASSWORD")) {
			setStatusMessage(Messages.MISSING_DIRECTOR_PARAMETERS);
			return false;
		}

		//Check that the SSH connection setting is also specified
		if (communication.equals("ssh")){
			if (userPrefs.getProperty("SSH_PORT").equals("SSH_PORT") 
					|| userPrefs.getProperty("SSH_USER").equals("SSH_USER") 
					|| userPrefs.getProperty("SSH_PASSWORD").equals("SSH_PASSWORD")) {
				
				setStatusMessage(Messages.MISSING_SSH_PARAMETERS);
				return false;
			}
		}
		//Check that the DCOM connection setting is also specified
		if (communication.equals("dcom")){
			if (userPrefs.getProperty("DCOM_USER").equals("DCOM_USER") 
					|| userPrefs.getProperty("DCOM_PASSWORD").equals("DCOM_PASSWORD")) {
				setStatusMessage(Messages.MISSING_DCOM_PARAMETERS);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Replaces the whole converted property set, marks it for reconnection and drops the previous
	 * connection state, so flows are refused until connectToDirector succeeds with the new values.
	 */
	@Override
	public void setPreferences(Properties preferences){
		ddfProperties = convert2DDFProperties(preferences);
		dirtyPreferences = true;
		isDirectorConnectionSuccess = false;
	}
	
	@Override
	public int connectToDirector(){
		if(!isReconnectEnabled && dirtyPreferences){
			setStatusMessage(Messages.ALREADY_TEST);
			// Returns 0 while isDirectorConnectionSuccess stays false (setPreferences cleared it),
			// so the next flow start fails with the ALREADY_TEST message as its text.
			return 0;	
		}
		
		if(!dirtyPreferences){
			if(isDirectorConnectionSuccess){
				resetStatusMessage();
				return 0;
			}
			else{
				// A failed earlier attempt is not retried until setPreferences supplies new
				// values, and the status message from that failure stays as it was.
				return 1;
			}
		}
	
		IDDF ddf = null;
				
		try{
			ddf = DDFFactory.getInstance().getProductSolutionInstance();
		}
		catch(InvokerException e){
			// 22 is the table's missing-instance code. dirtyPreferences is still true on this
			// path, so the next call tries again.
			return 22;
		}	
		
		int RC=ddf.connect(ddfProperties);
		// Cleared whatever the result, so after a failed connect later calls return 1 instead of
		// reconnecting with the same values.
		dirtyPreferences = false;
		if (RC!=0){
			setStatusMessageFromErr(RC);		
		}		
		else{
			resetStatusMessage();
			isDirectorConnectionSuccess = true;
		}
		return RC; 
		
	}
	
	@Override
	public String getStatusMessage(){
		return statusMessage;
	}
	
	/**
	 * Codes missing from the table keep only the number. For example, 99 gives "Failed to
	 * initialize DDF (return code 99)".
	 */
	private void setStatusMessageFromErr(int RC){
		statusMessage = "Failed to initialize DDF";
		if ((MapDDF_RC.get(RC))==null){
			statusMessage = statusMessage +" (return code "+RC+")";
		}
		else{
			statusMessage = statusMessage + ". " +MapDDF_RC.get(RC)+" (return code "+RC+")";
		}
	}
	
	private void setStatusMessage(String message){
		statusMessage = message; 
	}
	
	private void resetStatusMessage(){
		statusMessage = "";
	}
	
	/**
	 * The map is wrapped as unmodifiable, so the shared static table cannot be changed at run
	 * time; a repeated code would keep the text of its later row.
	 */
	private static Map<Integer, String> createMap() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (int i = 0; i < DDF_RC.length; i++) {
			map.put((Integer)(DDF_RC[i][0]), (String)(DDF_RC[i][1]));
		}
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Renames console preference keys to the core's property names, for example IP to ds.hostname
	 * and SSH_PORT to ssh.port, and copies any other key unchanged.
	 */
	private DDFProperties convert2DDFProperties(Properties preferences) {
		DDFProperties ddfProps = new DDFProperties();
		for ( Object key : preferences.keySet() ) {
			Object val = preferences.get(key);
			// String.valueOf turns a null value into the text "null", so a missing value arrives
			// at the core as that four-letter string.
			String value = String.valueOf(val);
			
			if (key instanceof String) {
				if ("COMMUNICATION".equals(key)) {
					// COMMUNICATION is the one key kept by name, only lowercased to
					// "communication".
					ddfProps.put("COMMUNICATION".toLowerCase(), value);
				} else if ("IP".equals(key)) { 
					ddfProps.put("ds.hostname", value);	
				} else if ("PORT".equals(key)) {
					ddfProps.put("ds.port", value);
				} else if ("USER".equals(key)) {
					ddfProps.put("ds.username", value);
				} else if ("PASSWORD".equals(key)) {
					ddfProps.put("ds.password", value);
				} else if ("LOCAL_PATH".equals(key)) {
					ddfProps.put("ds.path", value);
				} else if ("SSH_PORT".equals(key)) {
					ddfProps.put("ssh.port", value);
				} else if ("SSH_USER".equals(key)) {
					ddfProps.put("ssh.username", value);
				} else if ("SSH_PASSWORD".equals(key)) {
					ddfProps.put("ssh.password", value);
				} else if ("DCOM_USER".equals(key)) {
					ddfProps.put("dcom.username", value);
				} else if ("DCOM_PASSWORD".equals(key)) {
					ddfProps.put("dcom.password", value);
				} else if ("CMM_IP".equals(key)) {
					ddfProps.put("cmm.hostname", value);
				} else if ("CMM_CIM_PORT".equals(key)) {
					ddfProps.put("cmm.cim.port", value);
				} else if ("CMM_SSH_PORT".equals(key)) {
					ddfProps.put("cmm.ssh.port", value);
				} else if ("CMM_USERNAME".equals(key)) {
					ddfProps.put("cmm.username", value);
				} else if ("CMM_PASSWORD".equals(key)) {
					ddfProps.put("cmm.password", value);
				}
				else {
					ddfProps.put(key, value);
				}
			} else {
				ddfProps.put(key, value);
			}
		}
		return ddfProps;
	}
	
	@Override
	public void executeStep(ResolutionStep step) throws DDFProblemResolutionException {
		try{
			List<StateRecordProperty> updateList = getStateUpdateList(step);
			StateRecordUpdate stateUpdate = new StateRecordUpdate(step.getId(), updateList);
			pdModule.executeState(flowId, stateUpdate);
		}catch(Exception ex){
			// Any failure, including a runtime one, is wrapped so that callers handle a single
			// exception type.
			throw new DDFProblemResolutionException(ex.getMessage(), ex);
		}finally{
			updateUIDDFExec(step);	
	    	currentStateId =  step.getId();   	
		} 
	}

	@Override
	public ResolutionStep getNextStep() throws DDFProblemResolutionException {
		StateRecord nextState;
		try {
			nextState = pdModule.getNextState(flowId, currentStateId);		
			if (nextState == null) {
				return null;
			}
		} catch (PDException e) {
			throw new DDFProblemResolutionException(e.getMessage(), e);
		}

		ResolutionStep nextStep = convertToResolutionStep(nextState);
		return nextStep;
	}

	@Override
	public ProblemList getProblemList() throws DDFProblemResolutionException {
		if (problems == null) {
			PDProblemList pdList;
			try {			
				pdList = pdModule.getProblemList();
				problems = convertToProblemList(pdList);		
			} catch (PDException e) {
				ControllerLogger.getInstance().error(
						e.getMessage(), e);
				// The dialog has no parent shell and is shown before the exception is thrown, so
				// the user sees the error even if the caller ignores it.
				MessageDialog.openError(null, "Error", e.getMessage());
				throw new DDFProblemResolutionException(e.getMessage(), e);
			}
		}
		
		return problems;
	}

	@Override
	public ResolutionStep startProblemResolution(ProblemDescriptor problemDesc)
			throws DDFProblemResolutionException {

		StateRecord initState = null;

		try {
			
			// With no successful connection the current status message, such as a connect failure
			// or ALREADY_TEST, becomes the exception text.
			if(!isDirectorConnectionSuccess){
				throw new DDFProblemResolutionException(getStatusMessage());
			}
			// Cleared before the core is asked to start the flow, so reconnection stays disabled
			// even if the start below fails.
			isReconnectEnabled = false;
			
			PDProblemDescriptor pdProbDesc = convert2PDProblemDescriptor(problemDesc);
			// The returned flow id replaces the previous one; later step calls all use it.
			flowId = pdModule.startProblemResolution(pdProbDesc);
			initState = pdModule.getInitState(flowId);
			if (initState == null) {
				throw new DDFProblemResolutionException(
						MessageFormat.format(Messages.NO_INITIAL_STATE_FOUND_FOR_FLOW, flowId));
			}
		} catch (PDException e) {
			// Only the first versioning message is passed on, and only when the core attached a
			// versioning result.
			String versionMessage = (e.getVersioningResult() == null) ? null : 
				e.getVersioningResult().getMessages().get(0);
			throw new DDFProblemResolutionException(e.getMessage(), versionMessage, e);
		}catch( DDFProblemResolutionException e){
			throw e;
		}

		ResolutionStep firstStep = convertToResolutionStep(initState);
		return firstStep;
	}

	@Override
	public ResolutionStep startExecuteHealthTest(HealthTest test)
			throws DDFHealthException {

		StateRecord initState = null;

		try {
			
			if(!isDirectorConnectionSuccess){
				throw new DDFHealthException(getStatusMessage());
			}
			
			isReconnectEnabled = false;
			
			healthFlowId = healthModule.startExecuteTest(test.getId());
			initState = healthModule.getInitState(healthFlowId);
		} catch (DDFHealthTestException e) {
			// A test the core could not start is stamped as finished now with UNKNOWN status, so
			// the UI does not keep showing it as pending.
			test.setCompleteTime(new Timestamp(System.currentTimeMillis()));
			test.setStatus(HEALTH_STATUS.UNKNOWN);
			throw new DDFHealthException(e.getMessage(), e);
		}catch (DDFHealthException e) {
			throw e;
		}

		ResolutionStep firstStep = convertToResolutionStep(initState);
		return firstStep;
	}
	
	@Override
	public void executeHealthStep(ResolutionStep step) throws DDFHealthException {
		try{
			List<StateRecordProperty> updateList = getStateUpdateList(step);
			StateRecordUpdate stateUpdate = new StateRecordUpdate(step.getId(), updateList);
			healthModule.executeStep(healthFlowId, stateUpdate);
		}catch(Exception ex){
			throw new DDFHealthException(ex.getMessage(), ex);
		}finally{
			updateHealthUIDDFExec(step);	
	    	healthCurrentStateId =  step.getId();   	
		} 
	}
	
	@Override
	public ResolutionStep getNextHealthStep(ResolutionStep step) throws DDFHealthException {
		StateRecord nextState;
		try {
			nextState = healthModule.getNextState(healthFlowId, healthCurrentStateId);		
			if (nextState == null) {
				return null;
			}
		} catch (DDFHealthTestException e) {
			throw new DDFHealthException(e.getMessage(), e);
		}

		ResolutionStep nextStep = convertToResolutionStep(nextState);
		return nextStep;
	}

	private PDProblemDescriptor convert2PDProblemDescriptor(
			ProblemDescriptor problemDesc) {
		// The argument order follows PDProblemDescriptor's constructor; the third argument is
		// passed as null.
		PDProblemDescriptor pdProbDesc = new PDProblemDescriptor(
				problemDesc.getId(), problemDesc.getFlowName(), null,
				problemDesc.getFreeData(), problemDesc.getName(),
				problemDesc.getDetailsTitle(), problemDesc.getDetails());
		return pdProbDesc;
	}

	/**
	 * Keeps the core's category order and, inside each category, the problem order by index.
	 */
	private ProblemList convertToProblemList(PDProblemList pdList) {
		ProblemList list = new ProblemList();

		for (PDProblemCategory cat : pdList) {
			ProblemCategory newCat = new ProblemCategory(cat.getTitle());
			list.add(newCat);

			for (int i = 0; i < cat.getProblemListSize(); i++) {
				PDProblemDescriptor problem = cat.getProblem(i);
				ProblemDescriptor newProblem = convert2ProblemDescriptor(problem);
				newCat.addProblem(newProblem);
			}
		}

		return list;

	}
	
	private ProblemDescriptor convert2ProblemDescriptor(PDProblemDescriptor pdProbDesc) {
		ProblemDescriptor probDesc = new ProblemDescriptor(
				pdProbDesc.getId(), pdProbDesc.getFlowName(), pdProbDesc.getTitle());
		probDesc.setDetailsTitle(pdProbDesc.getDetailsTitle());
		probDesc.setDetails(pdProbDesc.getDetails());
		probDesc.setFreeData(pdProbDesc.getFreeData());
		return probDesc;
	}

	/**
	 * The UI status must be set before the property loop, because that loop decides on it whether
	 * label properties become instructions.
	 */
	private ResolutionStep convertToResolutionStep(StateRecord state) {
		ResolutionStep uiRec = new ResolutionStep(state.getId());

		uiRec.setDisplayable(state.isDisplayable());
		uiRec.setTitle(state.getTitle());
		// Only the three dialog statuses have UI counterparts; every other core status, including
		// completed ones, opens the step as STEP_INIT.
		if (state.getStatus().equals(StateRecord.STATUS.STEP_USER_INPUT)) {
			uiRec.setStatus(ResolutionStep.STATUS.STEP_USER_INPUT);
		} else if (state.getStatus().equals(StateRecord.STATUS.STEP_YES_NO_CANCEL_DIALOG)) {
			uiRec.setStatus(ResolutionStep.STATUS.STEP_USER_INPUT_YN);
		} else if (state.getStatus().equals(StateRecord.STATUS.STEP_INSTRUCTION_DIALOG)) {
			uiRec.setStatus(ResolutionStep.STATUS.STEP_INSTRUCTIONS);
		} else {
			uiRec.setStatus(ResolutionStep.STATUS.STEP_INIT);
		}

		List<StateRecordProperty> ddfPropList = state.getProperties();
		List<ResolutionStepProperty> uiPropList = new ArrayList<ResolutionStepProperty>(
				ddfPropList.size());
		
		List<ResolutionStepInstruction> instructions = new ArrayList<ResolutionStepInstruction>();

		for (StateRecordProperty ddfProp : ddfPropList) {
			String key = ddfProp.getKey();				
			StateRecordProperty.TYPE type = ddfProp.getType();
			
			// Labels become instructions only on instruction steps; on any other step they stay
			// properties of type LABEL.
			if (StateRecordProperty.TYPE.label.equals(type)
					&& ResolutionStep.STATUS.STEP_INSTRUCTIONS.equals(uiRec.getStatus())) {
				ResolutionStepInstruction instruction = new ResolutionStepInstruction(key, ddfProp.getLabel());
				instructions.add(instruction);
			} else {
			
				ResolutionStepProperty uiProp = new ResolutionStepProperty();
				uiProp.setKey(key);
				uiProp.setLabel(ddfProp.getLabel());
				
				List<String> ddfStatValues = ddfProp.getStaticValues();
				if (ddfStatValues != null) {
					// The copy constructor already holds every element; Collections.copy then
					// writes the same elements over a list of equal size, so the UI gets its own
					// list.
					List<String> ls = new ArrayList<String>(ddfStatValues);
					Collections.copy(ls, ddfStatValues);
					uiProp.setStaticValues(ls);
				}
				
				// A core type that convert2UIType does not list gives a null type, and
				// getStateUpdateList then never sends that property back.
				ResolutionStepProperty.TYPE uiType = convert2UIType(ddfProp.getType());
				uiProp.setType(uiType);
				uiProp.setDefaultValue(ddfProp.getDefaultValue());
				uiProp.setMandatory(ddfProp.isMandatory());
				// Password inputs are marked not displayable so that their values are hidden.
				if (uiType == ResolutionStepProperty.TYPE.PASSWORD) {
					uiProp.setDisplayable(false);
				}
			
				uiPropList.add(uiProp);
			}
		}

		uiRec.setStepProperties(uiPropList);
		uiRec.setStepInstructions(instructions);
		return uiRec;
	}
	
	/**
	 * The DDF types with no input widget (rel, string, string_array, bool), which the command line
	 * does not prompt for either, are shown as labels; getStateUpdateList sends no label back, so
	 * the flow keeps their values. Returns null for any type not listed here.
	 */
	private ResolutionStepProperty.TYPE convert2UIType(StateRecordProperty.TYPE type) {
		if (StateRecordProperty.TYPE.text.equals(type)) {
			return ResolutionStepProperty.TYPE.TEXT;
		} else if (StateRecordProperty.TYPE.number.equals(type)) {
			return ResolutionStepProperty.TYPE.NUMBER;
		} else if (StateRecordProperty.TYPE.date.equals(type)) {
			return ResolutionStepProperty.TYPE.DATE;
		} else if (StateRecordProperty.TYPE.password.equals(type)) {
			return ResolutionStepProperty.TYPE.PASSWORD;
		} else if (StateRecordProperty.TYPE.ip.equals(type)) {
			return ResolutionStepProperty.TYPE.IP;
		} else if (StateRecordProperty.TYPE.sel.equals(type)) {
			return ResolutionStepProperty.TYPE.SINGLE_SELECTION;
		} else if (StateRecordProperty.TYPE.mul_sel.equals(type)) {
			return ResolutionStepProperty.TYPE.MULTIPLE_SELECTION;
		} else if (StateRecordProperty.TYPE.label.equals(type) || StateRecordProperty.TYPE.rel.equals(type)
				|| StateRecordProperty.TYPE.string.equals(type) || StateRecordProperty.TYPE.string_array.equals(type)
				|| StateRecordProperty.TYPE.bool.equals(type)) {
			return ResolutionStepProperty.TYPE.LABEL;
		}
		return null;
	}

	/**
	 * Only input types go back to the core; LABEL and null-typed properties are dropped. Single
	 * values are sent as they are, including null.
	 */
	private List<StateRecordProperty> getStateUpdateList(ResolutionStep step) {
		List<StateRecordProperty> updateList = new ArrayList<StateRecordProperty>();
		StateRecordProperty tempProp = null;
		
		List<ResolutionStepProperty> retList = step.getStepProperties();

		for (ResolutionStepProperty uiProp : retList) {
			if ((ResolutionStepProperty.TYPE.SINGLE_SELECTION.equals(uiProp.getType())) 
					|| (ResolutionStepProperty.TYPE.TEXT.equals(uiProp.getType()))
					|| (ResolutionStepProperty.TYPE.DATE.equals(uiProp.getType()))
					|| (ResolutionStepProperty.TYPE.IP.equals(uiProp.getType()))
					|| (ResolutionStepProperty.TYPE.NUMBER.equals(uiProp.getType()))
					|| (ResolutionStepProperty.TYPE.PASSWORD.equals(uiProp.getType()))) {
				tempProp = new StateRecordProperty(uiProp.getKey());
				tempProp.setSimpleValue(uiProp.getSimpleValue());
				updateList.add(tempProp);
			} else if (ResolutionStepProperty.TYPE.MULTIPLE_SELECTION.equals(uiProp.getType())) {
				List<String> uiValues = uiProp.getValueList();
				// A multiple selection with no value list is left out entirely, so the core gets
				// no update for that key rather than an empty list.
				if (uiValues != null) {
					tempProp = new StateRecordProperty(uiProp.getKey());
					List<String> ls = new ArrayList<String>(uiValues);
					Collections.copy(ls, uiValues);
					tempProp.setValueList(ls);
					updateList.add(tempProp);
				}
			}
		}

		return updateList;
	}
	
	/**
	 * Pulls the executed state back from the core into the step: its output and details, then a
	 * status mapped one to one, with UNKNOWN for statuses not listed.
	 */
	private void updateUIDDFExec(ResolutionStep step) {
		String id = step.getId();
		StateRecord record = null;
		
		try{
			// A PDException is discarded here and handled as a missing record below.
			record = pdModule.getState(flowId,id);
		}catch(PDException ex){
		}
		// No record (unknown flow or step): the status is unknown, and the caller passes on the core's error
		if (record == null) {
			step.setStatus(ResolutionStep.STATUS.UNKNOWN);
			return;
		}
		
		step.setOutput(record.getOutput());
		step.setDetails(record.getDetails());
		
		if (StateRecord.STATUS.STEP_COMPLETE_OK.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_OK);
		} else if (StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_WITH_ERROR);
		} else if (StateRecord.STATUS.STEP_COMPLETE_WITH_WARNING.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_WITH_WARNING);
		} else if (StateRecord.STATUS.STEP_USER_ACTION.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_USER_ACTION);
		} else if (StateRecord.STATUS.RESOLUTION_COMPLETE_OK.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.RESOLUTION_COMPLETE_OK);
		} else {
			step.setStatus(ResolutionStep.STATUS.UNKNOWN);
		}
	}

	@Override
	public HealthTestList getHealthTestList() throws DDFHealthException{
		try {			
			DDFHealthTestList ddfHealthList = healthModule.getHealthTestList();
			HealthTestList healthList = convertToHealthList(ddfHealthList);
			return healthList;
		} catch (DDFHealthTestException e) {
			ControllerLogger.getInstance().error(
					e.getMessage(), e);
			MessageDialog.openError(null, "Error", e.getMessage());
			throw new DDFHealthException(e.getMessage(), e);
		}	
	}

	@Override
	public void executeHealthTest(HealthTest test) throws DDFHealthException {
		IDDFHealthTestResult ddfResult;
		IDDFHealthTest ddfTest;
		try {
			
			if(!isDirectorConnectionSuccess){
				throw new DDFHealthException(getStatusMessage());
			}
			
			isReconnectEnabled = false;
			
			ddfResult = healthModule.executeHealthTest(test.getId());
			// If this read fails after the run succeeded, the catch below marks the test UNKNOWN
			// and the run's result is not stored.
			ddfTest = healthModule.getHealthTest(test.getId());
			
		} catch (DDFHealthTestException e) {
			test.setCompleteTime(new Timestamp(System.currentTimeMillis()));
			test.setStatus(HEALTH_STATUS.UNKNOWN);
			throw new DDFHealthException(e.getMessage(), e);
		}catch(DDFHealthException e){
			throw e;
		}
		updateResult(test,ddfResult);
		updateTest(test,ddfTest);
	}

	@Override
	public void stopHealthTest(String testID) throws DDFHealthException {
		try {
			healthModule.stopHealthTest(testID);
		} catch (DDFHealthTestException e) {
			throw new DDFHealthException(e.getMessage(), e);
		}
	}

	@Override
	public HealthTestResult getTestResult(String testID) throws DDFHealthException {
		if (results==null) return null;
		return results.get(testID);
	}

	@Override
	public List<ProblemDescriptor> getProblemList(String healthTestID) throws DDFProblemResolutionException {
		List<PDProblemDescriptor> ddfFixList;
		try {	
			ddfFixList = healthModule.getTestFixList(healthTestID);
		} catch (DDFHealthTestException e) {
			throw new DDFProblemResolutionException(e.getMessage(), e);
		}
		List<ProblemDescriptor> uiFixDescriptors = convert2ProblemList(ddfFixList);
		
		//allow execution of all suggested fix flows
		if(uiFixDescriptors.size()>1){
			uiFixDescriptors.add(0, generateRunAllFix());
		}
		
		return uiFixDescriptors;
	}
	
	private HealthTestList convertToHealthList(DDFHealthTestList ddfList) {
		HealthTestList list = new HealthTestList();
		for (DDFHealthTest test : ddfList){
			HealthTest healthTest = new HealthTest(
					test.getId(), test.getName(), convertHealthStatus(test.getStatus()), test.getDetails());
			list.add(healthTest);
		}
		return list;
	}

	/**
	 * A null result leaves any earlier stored result in place. A result of an unknown type
	 * converts to null and replaces the earlier one, so getTestResult then returns null.
	 */
	private void updateResult(HealthTest test, IDDFHealthTestResult ddfResult) {
		if (ddfResult == null) return;
		if (results == null) {
			results = new HashMap<String, HealthTestResult>();	
		}
		
		HealthTestResult testResult = convert2healthResult(ddfResult); 
		results.put(test.getId(), testResult);
	}

	private HealthTestResult convert2healthResult(IDDFHealthTestResult ddfResult) {
		HealthTestResult result = null;
		if (IDDFHealthTestResult.RESULT_TYPE.URL.equals(ddfResult.getType())) {
			result = new HealthTestResult(HealthTestResult.RESULT_TYPE.URL);
			// The core path becomes a file URI, for example /tmp/r.html becomes file:/tmp/r.html;
			// a relative path is resolved against the working directory first.
			result.setPath(new File(ddfResult.getPath()).toURI().toString());
		} else if (IDDFHealthTestResult.RESULT_TYPE.FILE.equals(ddfResult.getType())) {
			result = new HealthTestResult(HealthTestResult.RESULT_TYPE.TEXT_FILE);
			result.setPath(ddfResult.getPath());
		} else if (IDDFHealthTestResult.RESULT_TYPE.TEXT.equals(ddfResult.getType())) {
			result = new HealthTestResult(HealthTestResult.RESULT_TYPE.TEXT);
			result.setTitle(ddfResult.getTitle());
			result.setDescription(ddfResult.getDescription());
			result.setDetails(ddfResult.getDetails());
		} else {
			// Result types with no UI counterpart yield null.
			return null;
		}
		return result;
	}

	private void updateTest(HealthTest test, IDDFHealthTest ddfTest) {
		test.setCompleteTime(ddfTest.getCompleteTime());
		test.setStatus(convertHealthStatus(ddfTest.getStatus()));
	}

	private HEALTH_STATUS convertHealthStatus(IDDFHealthTest.TEST_STATUS ddfStatus) {
		// BUSY is shown as UNKNOWN and FAIL as ALERT; every other listed status keeps its name.
		switch (ddfStatus) {
		case NONE:
			return HEALTH_STATUS.NONE;
		case UNKNOWN:
			return HEALTH_STATUS.UNKNOWN;
		case BUSY:
			return HEALTH_STATUS.UNKNOWN;
		case PASS:
			return HEALTH_STATUS.PASS;
		case FAIL:
			return HEALTH_STATUS.ALERT;
		case ABORT:
			return HEALTH_STATUS.ABORT;
		default:
			return HEALTH_STATUS.UNKNOWN;
		}
	}

	private List<ProblemDescriptor> convert2ProblemList(List<PDProblemDescriptor> ddfFixList) {
		List<ProblemDescriptor> pdList = new ArrayList<ProblemDescriptor>();
		if (ddfFixList == null) return pdList;
		for (PDProblemDescriptor fix : ddfFixList) {
			ProblemDescriptor pdesc = convert2ProblemDescriptor(fix);
			if (pdesc != null) {
				pdList.add(pdesc);	
			}			
		}
		return pdList;
	}
	
	/**
	 * Synthetic entry that getProblemList(String) puts first when more than one fix exists; its id
	 * is "run_all" and its flow name is null.
	 */
	private ProblemDescriptor generateRunAllFix() {
		ProblemDescriptor runAll = new ProblemDescriptor("run_all", null);
		runAll.setName("Run all");
		runAll.setDetailsTitle("Runs all suggested fix flows one by one");
		return runAll;
	}

	/**
	 * Same mapping as updateUIDDFExec, but reading the state from the health module under
	 * healthFlowId; a DDFHealthTestException is discarded and handled as a missing record.
	 */
	private void updateHealthUIDDFExec(ResolutionStep step) {
		String id = step.getId();
		StateRecord record = null;
		
		try{
			record = healthModule.getState(healthFlowId,id);
		}catch(DDFHealthTestException ex){
		}
		// No record (unknown flow or step): the status is unknown, and the caller passes on the core's error
		if (record == null) {
			step.setStatus(ResolutionStep.STATUS.UNKNOWN);
			return;
		}
		
		step.setOutput(record.getOutput());
		step.setDetails(record.getDetails());
		
		if (StateRecord.STATUS.STEP_COMPLETE_OK.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_OK);
		} else if (StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_WITH_ERROR);
		} else if (StateRecord.STATUS.STEP_COMPLETE_WITH_WARNING.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_WITH_WARNING);
		} else if (StateRecord.STATUS.STEP_USER_ACTION.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.STEP_USER_ACTION);
		} else if (StateRecord.STATUS.RESOLUTION_COMPLETE_OK.equals(record.getStatus())) {
			step.setStatus(ResolutionStep.STATUS.RESOLUTION_COMPLETE_OK);
		} else {
			step.setStatus(ResolutionStep.STATUS.UNKNOWN);
		}
	}

	@Override
	public void setHealthTestResult(HealthTest test) throws DDFHealthException {
		IDDFHealthTestResult ddfResult;
		IDDFHealthTest ddfTest;
		try {
			ddfResult = healthModule.getTestResult(test.getId());
			ddfTest = healthModule.getHealthTest(test.getId());
		} catch (DDFHealthTestException e) {
			test.setCompleteTime(new Timestamp(System.currentTimeMillis()));
			test.setStatus(HEALTH_STATUS.UNKNOWN);
			throw new DDFHealthException(e.getMessage(), e);
		}
		
		updateResult(test,ddfResult);
		updateTest(test,ddfTest);	
	}
	
	/**
	 * Runs the command-line entry point and returns 0 when it finishes normally. An SMDFException
	 * gives its return code, logged with the table text; for example 12 prints "Invalid execution
	 * arguments(return code 12), please verify and run again!". Other exceptions propagate.
	 */
	public static int DDFCLI(String args []){
		int returnCode=0;
		
		try{
			DDFCLI.main(args);
		}
		catch(SMDFException e){
			returnCode = e.getReturnCode();
			
			DDFLogUtils.printAndLog(Level.SEVERE, "\n"+MapDDF_RC.get(returnCode)+"(return code "+returnCode+"), please verify and run again!");

		}
		
		return returnCode;
	}

}
