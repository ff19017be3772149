/*
 * Base for result beans: subclasses fill resultDetails, and getResultDetails joins its entries
 * into comma-separated key=value pairs in HashMap iteration order.
 */
package com.ibm.ddf.norvovan.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DDFNorvoVanResult {

	public static final String POSTFIX_RC = "RC";
	public static final String INNER_POSTFIX_RC = "innerRC";
	public static final String POSTFIX_PORT = "port";
	
	protected Map<String, String> resultDetails = new HashMap<String, String>();
	
	
	public String getResultDetails() {
		String results = "";
		StringBuffer sb = new StringBuffer();

		Set<String> keys = resultDetails.keySet();
		for (String key : keys ) { 
			sb.append(",");
			sb.append(key);
			sb.append("=");
			sb.append(resultDetails.get(key));
		}
		if(sb.length() > 0) {
			// Drops the comma written before the first pair; an empty map skips this step and
			// yields the empty string.
			results = sb.substring(1);
		}
		
		return results;
	}
}
