/*
 * Shows a labelled date picker for a form field, filled from an optional yyyy-MM-dd default and
 * read back in that same form. The constructor passes its settings to the base class and then
 * draws the title label and picker into the parent. getValue turns the picker's year, zero-based
 * month and day back into text. validate accepts any state, and setFocus forwards to the picker.
 * Parse failures go to the shared widgets logger instead of being thrown, and the picker keeps its
 * initial date.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.BaseWidget;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class DateWidget extends BaseWidget
{
    /**
     * Picker built by draw and read by getValue and setFocus.
     */
    private DateTime _widget
        ;

    /**
     * Shared logger instance that records failed parses of the default or of the picked date.
     */
    private WidgetsLogger logger = WidgetsLogger.getInstance();

    public DateWidget(Composite parent, String title, boolean mandatory,
            String defaultValue)
    {
        super(parent, title, mandatory, defaultValue);

        // draw adds the title label and the picker to the same parent, and Java runs it only after
        // the base constructor has finished.
        _widget = draw(parent, title, mandatory, defaultValue);
    }

    private DateTime draw(Composite parent, String title, boolean mandatory, String defaultValue)
    {

        drawTitleLabel(parent, title, mandatory);

        // layout
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;

        // value widget
        DateTime widget = new DateTime(parent, SWT.DATE | SWT.BORDER);

        widget.setLayoutData(gridData);

        // set the default value for the date time widget
        if (defaultValue != null && defaultValue.length() > 0)
        {

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd");

            Date date;
            try
            {
                // SimpleDateFormat is lenient by default, so an out-of-range part rolls over and
                // "2013-13-05" becomes 5 January 2014 instead of failing. Text that does not start
                // with a date throws ParseException, and then none of the fields are set.
                date = formatter.parse(defaultValue);

                // Each field is formatted out of the parsed Date and read back as a number. For
                // example, "2013-04-09" gives year 2013, month 3 and day 9, set together so that
                // no day is checked against the picker's old month.
                int year = widget.getYear(), month = widget.getMonth(), day = widget.getDay();
                formatter = new SimpleDateFormat("yyyy");
                try
                {
                    year = Integer.parseInt(formatter.format(date));
                } catch (NumberFormatException e)
                {
                    logger.throwing(e);
                }

                formatter = new SimpleDateFormat("MM");
                try
                {
                    // DateTime months are zero-based
                    month = Integer.parseInt(formatter.format(date)) - 1;
                } catch (NumberFormatException e)
                {
                    logger.throwing(e);
                }

                formatter = new SimpleDateFormat("dd");
                try
                {
                    day = Integer.parseInt(formatter.format(date));
                } catch (NumberFormatException e)
                {
                    logger.throwing(e);
                }
                widget.setDate(year, month, day);

            } catch (ParseException e)
            {
                logger.throwing(e);
            }

        }

        return widget;

    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#getValue()
     */
    @Override
    public String getValue()
    {
        // Builds unpadded text such as "2013-4-9" from the picker, shifting the month back to
        // one-based.
        String dateValue = _widget.getYear() + "-" + (_widget.getMonth() + 1) + "-" + _widget.getDay();

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");

        Date date;
        try
        {
            // Parsing ignores the pattern's digit counts, so the unpadded text is accepted, and
            // formatting it again pads it: "2013-4-9" comes back as "2013-04-09".
            date = formatter.parse(dateValue);

            formatter = new SimpleDateFormat("yyyy-MM-dd");
            String aDate = formatter.format(date);
            return aDate;

        } catch (ParseException e)
        {
            logger.throwing(e);
            // Callers get null when the round trip fails.
            return null;
        }

    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#validate()
     */
    @Override
    public ValidateWidgetResult validate()
    {
        // Always valid, whatever date is picked and whether or not the field is mandatory.
        ValidateWidgetResult result = new ValidateWidgetResult();
        result.setValid(true);
        return result;
    }

    @Override
    public void setFocus()
    {
        _widget.setFocus();
    }
}
