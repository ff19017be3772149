/*
 * Text field that, beyond TextWidget's mandatory check, requires any non-empty trimmed value to
 * parse as a Java long.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;
import com.ibm.ddf.console.widgets.nls.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;

/**
 * NumberWidget
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class NumberWidget extends TextWidget
{

    public NumberWidget(Composite parent, String title, boolean mandatory, String defaultValue)
    {
        super(parent, title, mandatory, defaultValue);
    }

    @Override
    public ValidateWidgetResult validate()
    {
        ValidateWidgetResult result = super.validate();
        // Skipped when the inherited check already failed or the field is blank, so at most one
        // message is reported.
        if (result.isValid() && this.getValue().length() > 0)
        {

            try
            {
                // Accepts a leading sign, as in "-5". Rejects "12a", "1.5" and anything past the
                // long range, such as "9223372036854775808".
                Long.parseLong(this.getValue());
            } catch (NumberFormatException e)
            {
                result.setValid(false);
                result.setErrorMessage(MessageFormat.format(
                        Messages.MUST_BE_NUMERIC, title));
            }
        }
        return result;
    }

}
