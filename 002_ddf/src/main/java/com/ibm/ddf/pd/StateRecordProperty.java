/*
 * Describes one named value of a step: its key, its simple value or list of values, and display
 * details such as label, type, default value, whether it is mandatory, and a set of allowed static
 * values. The key identifies the property: StateRecord.addProperty replaces by key, and
 * PDModule.executeState matches update entries to state properties by key. deepClone gives the
 * copy new ArrayLists for both lists, so editing either list in the copy leaves the original
 * unchanged.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Copyright
(                                                                                                                                                                                                                                    
"\n\nLicensed Materials - Property of IBM\n\n" + 
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" + 
"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)

public class StateRecordProperty {
    /*
     * Expected property format
     * <property rel="pd-prop-1" key="$<Variable_name>" simple_value="4:00" [value_list="4,5,6"] [default_value="5:00"] [type="date"]/> 
     */

	public enum TYPE { 
		rel,
        string,
        string_array, 
        text,
        ip,
        number,
        password,
        mul_sel,
        sel,
        date,
        label,
        bool
	};

	// Identity of the property; StateRecord compares keys with equals.
	private String key; //key in string format
	private String simpleValue=null; //simple value (i.e. number, sub-directory, etc).
	
	// Null unless set; setValueList stores the caller's list without copying.
	private List<String> ValueList=null; //item values (i.e. number list, list of directories, etc).
	private String label; //describe the field.
	private TYPE type;
	private String defaultValue;
	// Defaults to false until setMandatory is called.
	private boolean isMandatory; //boolean parameter that indicate if this value is 
	                             //mandatory (need for field verification)
	private List<String> staticValues; //used to display the developer the type of values
	//that this property can hold.
	
	
	public StateRecordProperty(String key) {
		super();
		
		this.key = key;
	}
	
	// Copies every field. The two lists are copied only when they are not null, so a null list
	// stays null in the clone.
	public StateRecordProperty deepClone()
	{
		StateRecordProperty newProp = new StateRecordProperty(key);
		
		newProp.simpleValue = simpleValue;
		newProp.label = label;
		newProp.type = type;
		newProp.defaultValue = defaultValue;
		newProp.isMandatory = isMandatory;
		
		if (ValueList != null)
		{
			List<String> newValueList = new ArrayList<String>(ValueList);
			Collections.copy(newValueList, ValueList);
			newProp.ValueList = newValueList;
		}
		
		if (staticValues != null)
		{
			List<String> newStaticValues = new ArrayList<String>(staticValues);
			Collections.copy(newStaticValues, staticValues);
			newProp.staticValues = newStaticValues;
		}
		
		return newProp;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getSimpleValue() {
		return simpleValue;
	}
	
	public void setSimpleValue(String simpleValue) {
		this.simpleValue = simpleValue;
	}
	
	public List<String> getValueList() {
		return ValueList;
	}
	
	// Keeps the given list object; PDModule passes in a fresh copy when applying an update.
	public void setValueList(List<String> valueList) {
		ValueList = valueList;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
    
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public boolean isMandatory() {
		return isMandatory;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}
	
	public List<String> getStaticValues() {
		return staticValues;
	}
	
	public void setStaticValues(List<String> staticValues) {
		this.staticValues = staticValues;
	}

}
