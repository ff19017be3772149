package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.console.utils.Copyright;

/**
* Yes No Cancel Dialog. This function checks that the state has a "question" argument.
* Return codes:
* 0: The question argument is present
* 1: The question argument is missing
*
*/
@Copyright
public final class YesNoCancelDialog implements IPDFunction {

	private static final String RET_VAL_SUCCESS = "0";
	private static final String KEY_QUESTION = "question";
	private static final String MSG_CANT_GET_ANSWER = "Could not get user answer";

	private static IPDFunction instance = null;

	/**
	 * Empty private constructor preventing consumers from creating a new instance of this class directly.
	 */
	private YesNoCancelDialog() {
	}

	/**
	 * Returns this class' only instance.
	 * @return the instance of this class.
	 */
	public static synchronized IPDFunction getInstance() {
		// Lazily created; synchronized so concurrent callers share one instance.
		if (instance == null) {
			instance = new YesNoCancelDialog();
		}

		return instance;
	}
	
	@Override
	public String invoke(final StateRecord state, final IStateProperty referenceRetriever) {
		StateRecordProperty questionProp = state.getProperty(KEY_QUESTION);

		// Only the presence of the property is checked; its value and any answer are not read
		// here.
		if ( questionProp == null ) {
			state.setOutput("Completed with errors");
			state.setDetails(MSG_CANT_GET_ANSWER);
			// Failure code, matching the class comment.
			return "1";
		}
		
		// On success, output and details are left as they were.
		return RET_VAL_SUCCESS;
	}

	@Override
	public String help() {
		return "HELP: YesNoCancelDialog";
	}
	
}
