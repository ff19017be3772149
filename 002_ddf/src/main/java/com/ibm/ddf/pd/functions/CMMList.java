package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.RootSpec;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
        "\n" +
        "\n" +
        "Licensed Materials - Property of Northwind\n" +
        "\n" +
        "(C) Copyright Northwind Ltd. 2013 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Northwind Ltd.\n" +
        "\n" +
        "\n")

public final class CMMList implements IPDFunction {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	//The state property value used to mark that a component exists in the 
	//system
	private final static String OUTPUT_EXIST = "exist";
	//The property ID of the state property that will hold the primary CMM 
	//status. 
	private final static String PROP_ID_STATE_PRIMARY = "primary_status";
	//The property value corresponding to the fact that there is no primary CMM 
	//when there should be
	private final static String OUTPUT_NO_PRIMARY = "no_cmm_primary";
	//The property value corresponding to the fact that both CMMs are primary 
	//when only one should be
	private final static String OUTPUT_BOTH_PRIMARY = "two_cmm_primary";
	//The property value corresponding to the fact that there is a valid primary 
	//CMM alignment within the system
	private final static String OUTPUT_PRIMARY_VALID = "valid";
	
	private static IPDFunction instance = null;
	
	private CMMList() {		
	}
	
	/**
	 * Lazily creates the single shared instance. It is synchronized so that concurrent first calls
	 * cannot create two. The class keeps no per-call fields, so one instance serves every flow.
	 */
	public synchronized static IPDFunction getInstance() {
        if(instance == null) {
            instance = new CMMList();
        }

        return instance;
    }
	
	@Override
	public String help() {
		return "HELP: CMMList";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {

		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);
		
		try {
			
			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();
			
			// If an invoker could not be created, then we have failed to connect to
			// the CMM for some reason and so we can fail the step now.
			if(invoker != null) {
				RootSpec[] infoBean = invoker.listFlexComponents();
					
				//Check for invalid result from the CMM
				if((infoBean == null) || (infoBean.length == 0)) {
					// An empty or null list counts as a CLI failure, so the step records
					// result=fail and returns "0" like any other invoker error.
					throw new InvokerException("No info bean objects populated " +
							"with flex component info");
				}
				
				//Indicate the first primary CMM that is found
				boolean primaryFound = false;
				
				//Loop through all components in the system
				for(RootSpec bean : infoBean) {
					
					// The property name is the type's string form followed by the bay number. For
					// example, a type printing as "CMM" in bay 2 gives "CMM2". Every listed
					// component gets one, whatever its type.
					StateRecordProperty beanProp = 
							new StateRecordProperty(bean.getType().toString() + 
							bean.getBayNumber());
					beanProp.setType(StateRecordProperty.TYPE.string);
					//The component exists in the system so mark its state 
					//property as existing
					beanProp.setSimpleValue(OUTPUT_EXIST);
					//Add this new property to the state record
					state.addProperty(beanProp);
					
					//If this is a primary CMM, record it as primary
					if((bean.getType() == RootSpec.FlexCompType.CMM) && bean.isPrimary()) {
						// Only CMM entries reporting primary get this flag. Its name is the
						// existence name plus "primary", e.g. "CMM2primary".
						beanProp = new StateRecordProperty(bean.getType().
								toString() + bean.getBayNumber() + "primary");
						beanProp.setType(StateRecordProperty.TYPE.string);
						beanProp.setSimpleValue("true");						
						state.addProperty(beanProp);

						//If we have already found a primary CMM then this is an error 
						//case
						if(primaryFound) {
							// Each primary after the first adds another two_cmm_primary entry, so
							// three primaries write it twice.
							MYLOGGER.log(Level.SEVERE, "*** " +
									"Found more then single primary CMM ***");
							//Indicate that both are primary
							beanProp = 
									new StateRecordProperty(PROP_ID_STATE_PRIMARY);
							beanProp.setType(StateRecordProperty.TYPE.string);
							beanProp.setSimpleValue(OUTPUT_BOTH_PRIMARY);
							state.addProperty(beanProp);
						} else {
							primaryFound = true;
						}
					}
				}
				
				//We expect to find a primary CMM so if this is not found then 
				//this is an error case
				if(!primaryFound) {
					// This is reached when no CMM reported primary, including a list with no CMM
					// at all.
					MYLOGGER.log(Level.SEVERE, "*** Could not find primary CMM ***");
					StateRecordProperty beanProp  = 
							new StateRecordProperty(PROP_ID_STATE_PRIMARY);
					beanProp.setType(StateRecordProperty.TYPE.string);
					beanProp.setSimpleValue(OUTPUT_NO_PRIMARY);
					state.addProperty(beanProp);
				}

				//If there is no primary CMM status property set then set the 
				//status to valid
				if(state.getProperty(PROP_ID_STATE_PRIMARY) == null) {
					// This relies on the error branches above having written primary_status. A
					// value already present in the record before this call also keeps "valid" from
					// being written.
					StateRecordProperty beanProp  = 
							new StateRecordProperty(PROP_ID_STATE_PRIMARY);
					beanProp.setType(StateRecordProperty.TYPE.string);
					beanProp.setSimpleValue(OUTPUT_PRIMARY_VALID);					
					state.addProperty(beanProp);
				}

				result.setSimpleValue("success");
				state.addProperty(result);
			} else {
				result.setSimpleValue("fail");
				state.addProperty(result);
				state.setOutput("Failed to connect to the CMM");
				state.setDetails("Refer to logs for more details");
			}

			// Every handled path returns "0". Callers read success or failure from the "result"
			// property, not from the return value.
			return "0";
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to failure in CMM list CLI ***", e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		} catch(IllegalArgumentException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an IllegalArgumentException ***", e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		}

	}

}
