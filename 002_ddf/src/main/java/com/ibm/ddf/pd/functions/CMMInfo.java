/*
 * Queries identification data for a CMM component through the cached CMM CLI invoker and stores
 * its service processor type, machine model and serial number in the state record. invoke reads
 * type, baynumber, subtype and subbaynumber through Utils and requires the first two. It calls
 * info for a bay or, when both sub values are given, for a sub-bay inside it. Every path returns
 * "0"; success or failure is shown only by the result property.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.InfoSpec;
import com.ibm.ddf.ngp.invokers.RootSpec;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public final class CMMInfo implements IPDFunction {

	//LOGGER
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger() ;
	
	//OUTPUT
	private static final String OUTPUT_SP_TYPE = "sp_type" ;
	private static final String OUTPUT_SERIAL = "serial" ; 
	private static final String OUTPUT_MODEL = "model" ;
	
    /**
     * One shared instance, created on first request under the class lock; invoke keeps all
     * per-call data in locals and the passed state record.
     */
    private static IPDFunction instance = null;

    private CMMInfo(){};

    public synchronized static IPDFunction getInstance()
    {
      if(instance==null)
      {
         instance = new CMMInfo();
      }
      return instance;
    }

	@Override
	public String help() {
		 return "HELP: CMMInfo";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever){
		
		//RESULT OUTPUT
		StateRecordProperty result = new StateRecordProperty("result") ;
		result.setType(StateRecordProperty.TYPE.string) ;
		
		try {
			String type =  Utils.getStateRecordProperty(state.getProperty("type"), referenceRetriever);
			String bayNumber =  Utils.getStateRecordProperty(state.getProperty("baynumber"), referenceRetriever);
			String subType =  Utils.getStateRecordProperty(state.getProperty("subtype"), referenceRetriever);
			String subayNumber =  Utils.getStateRecordProperty(state.getProperty("subbaynumber"), referenceRetriever);
			
			// A missing type or bay number throws InvokerException, which the catch below turns
			// into a fail result.
			if(type==null || type.isEmpty() || bayNumber==null || bayNumber.isEmpty()){
				throw new InvokerException("*** At least one argument not supplied ***");
			}

			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();

			if (invoker != null) {
				InfoSpec infoSpec;
                    // The four-argument sub-bay query is used only when both subtype and
                    // subbaynumber are non-empty; otherwise only the bay is queried.
                    if(subType==null || subType.isEmpty() || subayNumber==null || subayNumber.isEmpty()) {
                        infoSpec = invoker.info(RootSpec.FlexCompType.getCompType(type), Integer.valueOf(bayNumber));
                    }
                    else {
                        infoSpec = invoker.info(RootSpec.FlexCompType.getCompType(type), Integer.valueOf(bayNumber), RootSpec.FlexCompType.getCompType(subType), Integer.valueOf(subayNumber));
                    
                    }
					// sp_type stores the toString form of the service processor type; model and
					// serial store the strings from the bean as they are.
					StateRecordProperty sp_type = new StateRecordProperty(OUTPUT_SP_TYPE);
					sp_type.setType(StateRecordProperty.TYPE.string);
					sp_type.setSimpleValue(infoSpec.getServiceProcessorType().toString());					
					state.addProperty(sp_type);
			
                    StateRecordProperty model = new StateRecordProperty(OUTPUT_MODEL);
					model.setType(StateRecordProperty.TYPE.string);
					model.setSimpleValue(infoSpec.getMachineModel());						
					state.addProperty(model);
					
					// Model and serial are also logged at FINEST, so they appear only when that
					// level is enabled for the logger.
					MYLOGGER.log(Level.FINEST,  "model=" + infoSpec.getMachineModel());
			
                    StateRecordProperty serial = new StateRecordProperty(OUTPUT_SERIAL);
					serial.setType(StateRecordProperty.TYPE.string);
					serial.setSimpleValue(infoSpec.getMachineSerial());
					state.addProperty(serial);
					
					MYLOGGER.log(Level.FINEST,  "serial=" + infoSpec.getMachineSerial());	
					
					result.setSimpleValue("success");
					state.addProperty(result);
					
			} else {
					// Without a cached invoker no query is made; result is fail, and output and
					// details are set for the user.
					result.setSimpleValue("fail");
					state.addProperty(result);
					state.setOutput("Failed to connect to the CMM") ;
					state.setDetails("Refer to logs for more details") ;
			}
			return "0" ;
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to failure in CMM info CLI ***", e) ;
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		}
        catch (IllegalArgumentException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an IllegalArgumentException ***", e) ;
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		}
	}
}
