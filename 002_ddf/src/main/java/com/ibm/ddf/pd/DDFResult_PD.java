/*
 * Extends DDFResult with a list of return variables, each a StateRecordProperty, that callers can
 * read whole or look up by key.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

/**
 * A PD-specific version of DDFResult. 
 * This class holds the DDF's return code, as in base class
 * Along with it, a set of return variables.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class DDFResult_PD extends DDFResult {
	private static final long serialVersionUID = 1L;
	
	private List<StateRecordProperty> mRetVars;
	
	/**
	 * Copies stdout, stderr and return code from an existing result; the return-variable list
	 * stays null until setReturnVariables is called.
	 */
	public DDFResult_PD(DDFResult ddfRes) {
		super(ddfRes.getStdout(), ddfRes.getStderr(), ddfRes.getReturnCode());
	}
	
	public DDFResult_PD(int pReturnCode, List<StateRecordProperty> pReturnVariables) {
		super(pReturnCode);
		this.mRetVars = pReturnVariables;
	}
	
	public void setReturnVariables(List<StateRecordProperty> returnValues) {
		this.mRetVars = returnValues;
	}
	
	public List<StateRecordProperty> getReturnVariables() {
		return this.mRetVars;
	}
	
	/**
	 * Scans the list in order and returns the first property whose key equals the given one; a
	 * null or empty list, or no match, gives null.
	 */
	public StateRecordProperty getReturnVariable(String key) {
		if(mRetVars!=null && mRetVars.size()>0) {
			for(StateRecordProperty property: mRetVars) {
				if(property.getKey().equals(key))
					return property;
			}
			return null;
		} else {
			return null;
		}
	}
}
