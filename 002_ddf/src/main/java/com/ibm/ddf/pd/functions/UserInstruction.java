package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.console.utils.Copyright;

/**
* User instruction function. This function is used as a prefix function for instruction that the user needs to perform 
* manually. It only sets the state output and always succeeds. 
*
*/
@Copyright
public final class UserInstruction implements IPDFunction {

	private static final String RET_VAL_SUCCESS = "0";
	private static final String USER_INST_MSG = "User instruction";

	private static IPDFunction instance = null;

	/**
	 * Empty private constructor preventing consumers from creating a new instance of this class directly.
	 */
	private UserInstruction() {
	}

	/**
	 * Returns this class' only instance.
	 * @return the instance of this class.
	 */
	public static synchronized IPDFunction getInstance() {
		// Lazily created; synchronized so concurrent callers share one instance.
		if (instance == null) {
			instance = new UserInstruction();
		}

		return instance;
	}
	
	@Override
	public String invoke(final StateRecord state, final IStateProperty referenceRetriever) {
		// Details are never set, and the state's properties are not read.
		state.setOutput(USER_INST_MSG);
		// Always succeeds, whatever the state holds.
		return RET_VAL_SUCCESS;
	}

	@Override
	public String help() {
		return "HELP: UserInstruction";
	}
	
}
