/*
 * Publishes one Eclipse workbench source variable, named by the subclass through getVariable, with
 * the value ENABLED or DISABLED. It starts as DISABLED, and each update fires a workbench source
 * change.
 */
package com.ibm.ddf.console.utils.commandstates;

import com.ibm.ddf.console.utils.Copyright;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

@Copyright(Copyright.HEADER + "2013" + Copyright.FOOTER)
public abstract class BaseProblemResolutionCommandState extends AbstractSourceProvider {

	public static String ENABLED = "ENABLED";
	public static String DISABLED = "DISABLED";

	@Override
	public void dispose() {
		//do nothing
	}

	protected abstract String getVariable();
	
	@SuppressWarnings("rawtypes")
	@Override
	public Map getCurrentState() {
		Map<String,String> map = new HashMap<String,String>(1);
		// Always reports DISABLED at first. The value changes only when one of the fire methods
		// below runs.
		map.put(getVariable(), "DISABLED");
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		// The single name here must match the key used in getCurrentState and in both fire calls.
		return new String[]{getVariable()};
	}
	
	public void updateSelectedItemEnableState(){
		fireSourceChanged(ISources.WORKBENCH, getVariable(), getSelectedItemEnableState());
	}

	
	protected abstract String getSelectedItemEnableState();
	
	
	/**
	 * Skips the subclass's selection logic, and the next updateSelectedItemEnableState call
	 * replaces the forced value.
	 */
	public void forceEnableState(boolean enable){
		String value;
		if(enable){
			value = ENABLED;
		}
		else{
			value = DISABLED;
		}
		fireSourceChanged(ISources.WORKBENCH, getVariable(), value);	
	}


}
