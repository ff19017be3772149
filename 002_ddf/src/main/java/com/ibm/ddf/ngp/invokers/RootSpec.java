/*
 * Holds the base identity of a flex component (type, bay number, name and primary flag) and
 * provides static regex helpers that the interface parsers use to read values from lines of the
 * form "prefix value". Subclasses such as NetworkSpec call the three-argument constructor and then
 * add their own parsed data. FlexCompType maps lowercase type strings to enum constants.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base data of a flex component: type, bay number and name.
 * 
 */
@Copyright("\n" +
		   "\n" +
		   "Licensed Materials - Property of IBM\n" +
		   "\n" +
		   "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n" +
		   "\n" +
		   "US Government Users Restricted Rights - Use, duplication or\n" +
		   "disclosure restricted by GSA ADP Schedule Contract with\n" +
		   "IBM Corp.\n" +
		   "\n" +
		   "\n")
public class RootSpec 
{
    protected FlexCompType type;
    protected String name = "";
    protected int bayNumber;
    /**
     * Stays false unless the four-argument constructor is used.
     */
    protected boolean primary;

    public enum FlexCompType {
    	CMM("mm"), BLADE("blade"), SWITCH("switch"), BLADEENCLOSURE("bladeenclosure");

		private final String value;

		FlexCompType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * The input is trimmed and compared exactly and case-sensitively, so "blade " gives BLADE
		 * but "Blade" throws IllegalArgumentException. A null input fails at trim with a
		 * NullPointerException.
		 */
		public static FlexCompType getCompType(String compType) throws IllegalArgumentException {

			FlexCompType fct;
			for (FlexCompType type : FlexCompType.values()) {
				if (type.getValue().equals(compType.trim())) {
					fct = type;
					return fct;
				}
			}

			throw new IllegalArgumentException("*** Not valid component type for: " + compType + " ***");
		}
    };

    /**
     * Constructor for RootSpec class.
     *
     * @param type Component type: blade, switch, bladeenclosure or management module (mm)
     */

    public RootSpec(FlexCompType type, int bayNumber, String name) {
        this.type = type;
        this.bayNumber = bayNumber;
		this.name = name;
    }
    
    public RootSpec(FlexCompType type, int bayNumber, String name, boolean primary) {
        this(type, bayNumber, name);
        this.primary = primary;
    }
    
    /**
     * Get the bay number for the component 
     *
     * @return Component bay number
     */
    public int getBayNumber()
    {
        return this.bayNumber;
    }
    
    /**
     * Get the component type
     *
     * @return Component type
     */
    public FlexCompType getType()
    {
        return this.type;
    } 
    
    /**
     * Primary flag
     *
     * @return True if this is the primary component, false otherwise
     */
    public boolean isPrimary()
    {
    	return this.primary;
    }

	/**
	 * The prefix is inserted into the regex as it is, so it must not contain regex metacharacters.
	 * The whole line must be the prefix, one or more whitespace characters, then "enabled" or
	 * "disabled". For example "-ipv4 enabled" gives true, while "-ipv4 enabled now" throws.
	 */
	public static boolean parseEnabled(String line, String prefix) throws InvokerException {
		boolean result;

		String patternToMatch = prefix + "[\\s]+(enabled|disabled)";
		//	 Create a Pattern object
		Pattern pattern = Pattern.compile(patternToMatch);

		//	 Now create matcher object.
		Matcher matcher = pattern.matcher(line);

		boolean val = matcher.matches();
		if (!val){
			throw new InvokerException("No match on pattern \"" + patternToMatch + " for line " + line + "\"");
		}
		String enabled = matcher.group(1).trim();
		if (enabled.equals("enabled")){
			result = true;
		} else if (enabled.equals("disabled")){
			result = false;
		} else {
			throw new InvokerException("*** Failed to parse enable value ***");
		}

		return result;
	}

	/**
	 * The caller's pattern is appended to the prefix and must define a capture group; group 1 is
	 * returned trimmed. For example the line "-id 3" with "[\\s]+([\\d]+)" gives "3". The whole
	 * line must match, or InvokerException is thrown.
	 */
	public static String parseString(String line, String prefix, String pattern) throws InvokerException {
		String patternToMatch = prefix + pattern;
		//	 Create a Pattern object
		Pattern serial = Pattern.compile(patternToMatch);
		Matcher matcher = serial.matcher(line);

		boolean val = matcher.matches();
		if (!val){
			throw new InvokerException("No match on pattern \"" + patternToMatch + " for line " + line + "\"");
		}

		return matcher.group(1).trim();
	}

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The primary flag is left out of this text.
        StringBuffer sb = new StringBuffer();
        String      lsep =DDFConstants.NEW_LINE;

        sb.append( this.getClass().getName()).append(lsep);

		sb.append("name=").append(this.name).append(lsep);
		sb.append("type=").append(this.type.toString()).append(lsep);
		sb.append("baynumber=").append(this.bayNumber).append(lsep);

        return( sb.toString());

    }

    
 }
