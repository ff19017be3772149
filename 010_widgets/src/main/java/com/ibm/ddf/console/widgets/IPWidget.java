/*
 * Text field that accepts either a dotted IPv4 address or a full eight-group IPv6 address, on top
 * of the mandatory check it inherits from TextWidget. validate runs the inherited check first. It
 * tests the format only when the text is valid so far and non-empty, trying the IPv4 rules before
 * the IPv6 rules.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;
import com.ibm.ddf.console.widgets.nls.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;

/**
 * IPWidget
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class IPWidget extends TextWidget
{

    public IPWidget(Composite parent, String title, boolean mandatory, String defaultValue)
    {
        // After the base field exists, its length is capped at 39, the longest form accepted:
        // eight four-digit IPv6 groups plus seven colons, 8 × 4 + 7 = 39.
        super(parent, title, mandatory, defaultValue);

        // set text length limit
        _widget.setTextLimit(39);

    }

    @Override
    public ValidateWidgetResult validate()
    {
        ValidateWidgetResult result = super.validate();
        // Empty text skips the format checks, so an optional field may be left blank.
        if (result.isValid() && this.getValue().length() > 0)
        {

        	if (! validateIPAddress(this.getValue()))            
                {
                    result.setValid(false);
                    result.setErrorMessage(MessageFormat.format(Messages.IP_NOT_VALID,
                            title));
                }
        }
        return result;
    }
    
    private final static boolean validateIPAddress(final String ipAddress)
    {            
        if (validateOldStandard(ipAddress))
        	return true;
        
        if (validateV6(ipAddress))
        	return true;
            
        return false;            
    }
    /***
     * Validate the IPV4 address...
     * @param s
     * @return
     */
    private final static boolean validateOldStandard(final String s)
    {
        // check for formatting
    	String[] ipAddressArray = s.split("\\.");
        // split drops trailing empty strings, so "1.2.3.4." would still give four parts; the
        // endsWith test rejects it.
        if (s.endsWith(".") || ipAddressArray.length != 4)
            return false;
        
    	for (String x : ipAddressArray)
    	{
    		try
            {
    			// Each part must parse as a whole number from 0 to 255. An empty part, as in
    			// "1..2.3", or a letter throws and fails the address. Leading zeros pass, so "010"
    			// reads as 10.
    			int ipAddressSegment = Integer.parseInt(x);
    			if (ipAddressSegment < 0 || ipAddressSegment > 255)
    				return false;
            } 
    		catch (NumberFormatException e)
            {
                return false;
            }
            
    	}
    	
    	return true;               
        
    }
    
    private final static boolean validateV6(final String s)
    {            
    	String[] ipAddressArray = s.split("\\:");
        // Only the full form passes: exactly eight colon-separated groups. A compressed form such
        // as "fe80::1" splits into the wrong count.
        if (s.endsWith(":") || ipAddressArray.length != 8)
            return false;
        
    	for (String x : ipAddressArray)
    	{    		
    		// Each group needs exactly four hex digits, so "0db8" passes and "db8" fails.
    		if (x.length() != 4)
    			return false;
    		String v6PatternRegEx = "[0-9a-fA-F]{4}";
    		if (! x.matches(v6PatternRegEx)) 
    			return false;
    	}
    	
    	return true;            
        
    }

}
