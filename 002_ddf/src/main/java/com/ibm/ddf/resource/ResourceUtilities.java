package com.ibm.ddf.resource;

import com.ibm.ddf.console.utils.Copyright;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * The Class ResourceUtilities.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class ResourceUtilities 
{	

	/**
	 * Corrects the size of the input string.
	 *
	 * @param string the string which size should be corrected
	 * @param size the size of output string
	 * @return the resized string, pads string with spaces
	 */
	public static String correctSize(String string, int size)
	{
		// A null string, or one already at least size long, is returned unchanged and never
		// truncated. For example, "ab" with size 4 gives "ab  ".
		if (string != null && string.length() < size)
		{
			StringBuffer returnString = new StringBuffer(string);
			for (int i = string.length(); i < size; i++)
				returnString.append(' ');
			return returnString.toString();
		}
		else 
			return string;
	}
	
	/**
	 * Returns new instance of synchronized hash map with small initialization capacity.
	 *
	 * @param initialCapacity the initial capacity of the map
	 * @return new instance of  synchronized hash map with small initialization capacity
	 */
	public static Map<String, ResourceProperty> createSmallMapInstance(int initialCapacity) 
	{
		// Hashtable rejects null keys and values with NullPointerException. Iterating the returned
		// map must be done while synchronized on it.
		return Collections.synchronizedMap(new Hashtable<String, ResourceProperty>(initialCapacity));
	}
}
