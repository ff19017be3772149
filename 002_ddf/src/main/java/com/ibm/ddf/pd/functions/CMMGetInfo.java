/*
 * Reads the CMM SSH port, username, password and hostname from the user preference properties in
 * DDFCache and copies them into the state record. The values are checked in the fixed order port,
 * username, password, hostname. The first one that is null or empty marks the step complete with
 * error, sets its message as details and stops the checks. The port, password, username and
 * ipaddress properties are added only when all four are present. The outcome is carried by the
 * result property, success or fail, and invoke returns "0" on both paths.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public final class CMMGetInfo implements IPDFunction {

	//LOGGER
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger() ;
	
	//OUTPUT MSGS
	private static final String MSG_ERROR = "Error" ;
	private static final String MSG_CANT_GET_IP = "Can't retrieve IP address of CMM" ;
	private static final String MSG_CANT_GET_PASWD = "Can't retrieve CMM credentials (password)" ;
	private static final String MSG_CANT_GET_USER = "Can't retrieve CMM credentials (username)" ;
	private static final String MSG_CANT_GET_PORT = "Can't retrieve CMM SSH port number" ;
	private static final String MSG_COMPLETED = "Retrieved CMM info" ;
	
    /**
     * One shared instance, created on first request under the class lock; invoke keeps no per-call
     * fields, so callers can share it.
     */
    private static IPDFunction instance = null;

    private CMMGetInfo(){};

    public synchronized static IPDFunction getInstance()
    {
      if(instance==null)
      {
         instance = new CMMGetInfo();
      }
      return instance;
    }

	@Override
	public String help() {
		return "HELP: CMMGetInfo";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever){
		
		//RESULT OUTPUT
		StateRecordProperty success = new StateRecordProperty("result") ;
		success.setType(StateRecordProperty.TYPE.string) ;
		success.setSimpleValue("success");

		String cmmPassword = DDFCache.getUserPrefsProps().getProperty("cmm.password");
		String cmmUser =  DDFCache.getUserPrefsProps().getProperty("cmm.username");
		String cmmIPaddress = DDFCache.getUserPrefsProps().getProperty("cmm.hostname");
		String cmmSSHPort = DDFCache.getUserPrefsProps().getProperty("cmm.ssh.port");

		// Only the first missing value is reported: with username and password both empty, the
		// details name only the username.
		if(cmmSSHPort==null||cmmSSHPort.isEmpty()){
			MYLOGGER.severe("*** " + MSG_CANT_GET_PORT + "***") ;
			state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_PORT);
			success.setSimpleValue("fail") ;
		}
		else if(cmmUser==null||cmmUser.isEmpty()){
			MYLOGGER.severe("*** " + MSG_CANT_GET_USER + "***") ;
			state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_USER);
			success.setSimpleValue("fail") ;
		}
		else if(cmmPassword==null||cmmPassword.isEmpty()){
			MYLOGGER.severe("*** " + MSG_CANT_GET_PASWD + "***") ;
			state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_PASWD);
			success.setSimpleValue("fail") ;
		}
		else if(cmmIPaddress==null||cmmIPaddress.isEmpty()){
			MYLOGGER.severe("*** " + MSG_CANT_GET_IP + "***") ;
			state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_IP);
			success.setSimpleValue("fail") ;
		}
		else {
			// Each value is stored under its own property name, with the hostname published as
			// ipaddress.
			StateRecordProperty record = new StateRecordProperty("port");
			record.setSimpleValue(cmmSSHPort);
			state.addProperty(record);

			record = new StateRecordProperty("password");
			record.setSimpleValue(cmmPassword);
			state.addProperty(record);

			record = new StateRecordProperty("username");
			record.setSimpleValue(cmmUser);
			state.addProperty(record);

			record = new StateRecordProperty("ipaddress");
			record.setSimpleValue(cmmIPaddress);
			state.addProperty(record);
			
			state.setOutput(MSG_COMPLETED);
		}
		state.addProperty(success);
		return "0";
	}

}
