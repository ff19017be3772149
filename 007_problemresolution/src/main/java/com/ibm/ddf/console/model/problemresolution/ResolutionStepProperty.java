/*
 * Describes one input or display field of a resolution step: a key, a label, a TYPE, a default,
 * mandatory and display flags, and either a single value or a list of values, plus a list of
 * static values. The no-argument constructor gives an empty key, label and default and makes the
 * property displayable, the full constructor stores every argument as given, and assign copies
 * another property field by field. toString renders all fields as labelled lines, joining list
 * entries with commas.
 */
package com.ibm.ddf.console.model.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright ( "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind Inc. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Inc." + "\n\n\n" )
public class ResolutionStepProperty
{
	// key of the property
	private String key;

	public static enum TYPE
	{
		TEXT, IP, NUMBER, PASSWORD, MULTIPLE_SELECTION, SINGLE_SELECTION, DATE, TIME, LABEL
	};

	// Value of the property
	private String simpleValue = null;
	// if property is list then used valueList
	private List<String> valueList = null;

	// Label to be used in presentation
	private String label;

	// Type of property optional: text, numeric, etc
	private TYPE type;

	private String defaultValue;

	// Is this property value mandatory
	private boolean isMandatory;

	// Whether the property is displayed
	private boolean displayable;
	

	private List<String> staticValues;

	// With this constructor type, simpleValue, valueList and staticValues stay null and
	// isMandatory stays false.
	public ResolutionStepProperty()
	{
		key = "";
		label = "";
		defaultValue = "";
		displayable = true;
	}

	// Both lists are stored by reference; nothing is copied or checked.
	public ResolutionStepProperty(String key, String simpleValue, List<String> valueList, String label, TYPE type, String defaultValue,
			boolean isMandatory, boolean displayable, List<String> staticValues)
	{
		this.key = key;
		this.simpleValue = simpleValue;
		this.valueList = valueList;
		this.label = label;
		this.type = type;
		this.defaultValue = defaultValue;
		this.isMandatory = isMandatory;
		this.staticValues = staticValues;
		this.displayable = displayable;
	}
	public ResolutionStepProperty(ResolutionStepProperty p)
	{
		assign(p);
	}
	
	// valueList is copied by reference, so source and copy share one list, while staticValues gets
	// its own new list holding the same strings.
	public void assign(ResolutionStepProperty p)
	{
		this.key = p.key;
		this.simpleValue = p.simpleValue;
		this.valueList = p.valueList;
		this.label = p.label;
		this.type = p.type;
		this.defaultValue = p.defaultValue;
		this.isMandatory = p.isMandatory;
		this.displayable = p.displayable;
		// A null source list stays null rather than becoming an empty list.
		if(p.staticValues == null)
		{
			this.staticValues = null;
		}else
		{
			this.staticValues = new ArrayList<String>();
			this.staticValues.addAll(p.staticValues);
		}
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getSimpleValue()
	{
		return simpleValue;
	}

	public void setSimpleValue(String simpleValue)
	{
		this.simpleValue = simpleValue;
	}

	public List<String> getValueList()
	{
		return valueList;
	}

	public void setValueList(List<String> valueList)
	{
		this.valueList = valueList;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public TYPE getType()
	{
		return type;
	}

	public void setType(TYPE type)
	{
		this.type = type;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public boolean isMandatory()
	{
		return isMandatory;
	}

	public void setMandatory(boolean isMandatory)
	{
		this.isMandatory = isMandatory;
	}

	public List<String> getStaticValues()
	{
		return staticValues;
	}

	// Keeps the caller's list itself rather than a copy.
	public void setStaticValues(List<String> staticValues)
	{
		this.staticValues = staticValues;
	}

	// Copies the array entries in order into a new list; a null array throws NullPointerException
	// in the loop.
	public void setStaticValues(String[] staticValues)
	{
		List<String> list = new ArrayList<String>();
		for (String s : staticValues)
		{
			list.add(s);
		}

		setStaticValues(list);
	}

	public boolean isDisplayable()
	{
		return displayable;
	}

	public void setDisplayable(boolean displayable)
	{
		this.displayable = displayable;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder(1000);

		sb.append("\nkey: " + key);
		sb.append("\nlabel: " + label);
		sb.append("\ntype: " + type);
		sb.append("\ndefaultValue: " + defaultValue);
		sb.append("\nisMandatory: " + isMandatory);
		sb.append("\ndisplayable: " + displayable);
		// The separator is added only between entries, so values a, b and c print as "a, b, c"
		// without a trailing comma.
		if (staticValues != null && staticValues.size() > 0)
		{
			sb.append("\nstaticValues: ");
			for (int i = 0; i < staticValues.size(); i++)
			{
				sb.append(staticValues.get(i));
				if (i < staticValues.size() - 1)
				{
					sb.append(", ");
				}
			}
		}
		// simpleValue is printed even when null, while valueList is printed only when it has
		// entries.
		sb.append("\nsimpleValue: " + simpleValue);
		if (valueList != null && valueList.size() > 0)
		{
			sb.append("\nvalueList: ");
			for (int i = 0; i < valueList.size(); i++)
			{
				sb.append(valueList.get(i));
				if (i < valueList.size() - 1)
				{
					sb.append(", ");
				}
			}
		}

		return sb.toString();
	}
}
