/*
 * Draws two masked text fields, an entry and a confirmation, both through TextWidget.draw and both
 * filled with the default. getValue returns the trimmed entry. validate first requires the trimmed
 * entry and confirmation to match, and only then applies the mandatory check. setFocus goes to the
 * entry field.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.BaseWidget;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;
import com.ibm.ddf.console.widgets.nls.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Password Widget
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class PasswordWidget extends BaseWidget
{
    private Text _passwordWidget;

    private Text _confirmWidget;

    public PasswordWidget(Composite parent, String title, boolean mandatory,
            String defaultValue)
    {
        super(parent, title, mandatory, defaultValue);

        _passwordWidget = TextWidget.draw(parent, title, mandatory,
                defaultValue, SWT.PASSWORD | SWT.BORDER);

        // The confirmation row is titled with the confirm-password message but gets the same
        // mandatory flag for its title label.
        _confirmWidget = TextWidget.draw(parent, Messages.CONFIRM_PASSWORD,
                mandatory, defaultValue, SWT.PASSWORD | SWT.BORDER);

    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#getValue()
     */
    @Override
    public String getValue()
    {
        // trim inputs
        return _passwordWidget.getText().trim();
    }

    @Override
    public ValidateWidgetResult validate()
    {
        ValidateWidgetResult result = new ValidateWidgetResult();
        result.setValid(true);

        String passwordVal = this.getValue();
        String confirmVal = _confirmWidget.getText().trim();

        // Both values are trimmed before comparing, so "abc " and "abc" match. A mismatch returns
        // at once, so its message wins even when the entry is also empty.
        if (!passwordVal.equals(confirmVal))
        {
            result.setValid(false);
            result.setErrorMessage(MessageFormat.format(
                    Messages.DOESNT_MATCH_CONFIRMATION_VALUE, title));
            return result;
        }

        // Reached only when both fields agree, for example when both are blank on a mandatory
        // field.
        if (mandatory && (this.getValue().length() == 0))
        {
            result.setValid(false);
            result.setErrorMessage(MessageFormat.format(
                    Messages.MUST_BE_ENTERED, title));
        }

        return result;
    }

    @Override
    public void setFocus()
    {
        _passwordWidget.setFocus();
    }

}
