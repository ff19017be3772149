/*
 * Displays read-only text in one of two shapes, chosen by the default value. With no default it
 * draws the title as a bold, wrapping header that spans three grid columns. With a default it
 * draws the usual title label and then the default as wrapped text. getValue returns the trimmed
 * label text, and validate fails a mandatory field only when that text is empty.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.BaseWidget;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;
import com.ibm.ddf.console.widgets.nls.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Label widget is used to display disabled text
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class LabelWidget extends BaseWidget
{
    /**
     * Either the header label or the value label, depending on the default; getValue and setFocus
     * read it.
     */
    private Label _widget;

    public LabelWidget(Composite parent, String title, boolean mandatory,
            String defaultValue)
    {
        super(parent, title, mandatory, defaultValue);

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
    private static Label draw(Composite parent, String title, boolean mandatory,
            String defaultValue, int style)
    {

        // Starts as the title, which the header case shows; the value case replaces it with the
        // default.
        String value = title;

        GridData valueGridData = new GridData();
        valueGridData.grabExcessHorizontalSpace = true;
        valueGridData.grabExcessVerticalSpace = true;

        valueGridData.horizontalAlignment = SWT.FILL;
        valueGridData.verticalAlignment = SWT.FILL;

        Label widget = null;

        // If we don't have a default value, the label is just a header and
        // should be set to take up the entire row by itself, whereas if
        // we have a default value, do a regular row
        if (defaultValue == null || defaultValue.length() <= 0)
        {

            // Header case: no separate title label is drawn, and this label spans three grid
            // columns with a 350 width hint, against 210 for the value case.
            valueGridData.widthHint = 350;
            valueGridData.horizontalSpan = 3;

            widget = new Label(parent, SWT.WRAP);

            // make this bold
            FontData[] fontData = widget.getFont().getFontData();
            // getFontData describes the label's current font; each entry is switched to bold, and
            // a new Font is built from them.
            for (int i = 0; i < fontData.length; ++i)
            {
                fontData[i].setStyle(SWT.BOLD);
            }
            // The new Font is an operating-system resource that SWT does not free by itself, so
            // the dispose listener frees it together with the label.
            final Font newFont = new Font(widget.getDisplay(), fontData);
            widget.setFont(newFont);
            widget.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    newFont.dispose();
                }
            });

        }
        else
        {

            // With a default value, the text shown is the default, and the title goes on its own
            // label drawn just before it.
            value = defaultValue;

            // draw title label
            drawTitleLabel(parent, title, mandatory);

            widget = new Label(parent, SWT.WRAP);

            valueGridData.widthHint = 210;
        }

        widget.setLayoutData(valueGridData);
        widget.setText(value);

        return widget;
    }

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
        // For a header the text is the title, so a mandatory header fails only when its title
        // trims to empty.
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
