/*
 * A flow step that does nothing except report success: it returns "0" without reading or changing
 * the state record, and like the other functions it is a lazily created singleton.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;

public final class GetUserInput implements IPDFunction {
	
	private static final String RET_VAL_SUCCESS = "0";
	private static IPDFunction instance = null;
	
	public static synchronized IPDFunction getInstance() {if (instance == null) {instance = new GetUserInput();} return instance;}
	private GetUserInput(){};

	
	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		return RET_VAL_SUCCESS;
	}

	@Override
	public String help() {
		return "HELP: getUserInput";
	}
}
