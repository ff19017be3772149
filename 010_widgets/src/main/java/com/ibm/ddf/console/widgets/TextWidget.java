/*
 * Labelled single-line text field, used on its own and as the base of the number and IP fields;
 * its static draw also builds the password fields. draw adds the title label and a horizontally
 * filling Text to the parent and fills in any default. getValue trims the text, and validate fails
 * a mandatory field whose trimmed text is empty.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.BaseWidget;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;
import com.ibm.ddf.console.widgets.nls.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * TextWidget
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class TextWidget extends BaseWidget
{
    /**
     * Protected so subclasses can reach the field, as IPWidget does to cap its length.
     */
    protected Text _widget;

    public TextWidget(Composite parent, String title, boolean mandatory,
            String defaultValue)
    {
        super(parent, title, mandatory, defaultValue);

        // draw is static, so PasswordWidget can build its two masked fields with it without being
        // a TextWidget.
        _widget = draw(parent, title, mandatory, defaultValue, SWT.BORDER);
    }

    /**
     * 
     * @param parent
     * @param title
     * @param mandatory
     * @param defaultValue
     * @param style
     * @return
     */
    public static Text draw(Composite parent, String title, boolean mandatory,
            String defaultValue, int style)
    {

        // draw title label
        drawTitleLabel(parent, title, mandatory);

        // value
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        
        // value widget
        Text widget = new Text(parent, style);
        widget.setLayoutData(gridData);

        // A null or empty default leaves the field blank.
        if (defaultValue != null && defaultValue.length() > 0)
        {
            widget.setText(defaultValue);
        }

        return widget;
    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#getValue()
     */
    @Override
    public String getValue()
    {
        // trim inputs
        return _widget.getText().trim();
    }

    @Override
    public ValidateWidgetResult validate()
    {
        ValidateWidgetResult result = new ValidateWidgetResult();
        result.setValid(true);
        // Because the value is trimmed, whitespace-only text such as "   " counts as empty.
        if (this.mandatory && this.getValue().length() == 0)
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
        _widget.setFocus();
    }

}
