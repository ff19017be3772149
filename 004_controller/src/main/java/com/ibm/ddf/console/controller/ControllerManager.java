package com.ibm.ddf.console.controller;

import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.controller.nls.Messages;
import com.ibm.ddf.console.controller.simulator.ConsoleSimulator;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.consoleproperties.ConsoleProperties;

/**
 * ControllerManager is responsible for initializing the controller on application start
 * according a mode of execution configured by the <code>problemresolution.executionMode</code>
 * property.
 * The application client must request and initialize controller by
 * calling to <code>ControllerManager.getController()</code>
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class ControllerManager {
	/**
	 * Currently active controller
	 */
	IDDFController controller = null;

	/**
	 * Returns the configured execution mode.
	 * 
	 * @return - the value of the <code>problemresolution.executionMode</code> property
	 */
	private static String getExecutionMode() {
		return ConsoleProperties.getInstance().getProperty(
				"problemresolution.executionMode");
	}

	/**
	 * Initializes and returns currnetly active controller.
	 * Controller may work in one of two modes as configured by 
	 * <code>problemresolution.executionMode</code> property.
	 * @return controller instance
	 * @throws DDFControllerException if the execution mode is not recognized
	 */
	public synchronized static IDDFController getController() throws DDFControllerException {
		IDDFController controller = null;
		String executionMode = getExecutionMode();
		// The mode must match exactly and is case-sensitive. A missing property or any other
		// value, such as "online", ends in the exception below. Putting the constant first keeps
		// an unset property from throwing NullPointerException.
		if("SIMULATION".equals(executionMode)){
			// Both branches return shared singletons, so repeated calls in one mode give the same
			// controller. The property is looked up on every call, so changing it changes which
			// controller is returned.
			controller = ConsoleSimulator.getInstance();
		} else if("ONLINE".equals(executionMode)){
			controller = DDFController.getInstance();
		} else {
			throw new DDFControllerException(Messages.COULD_NOT_IDENTIFY_CONTROLLER);
		}
		return controller;
	}

}
