/*
 * Shows a labelled time picker, filled from an optional HH:mm:ss default and read back in the same
 * 24-hour form. draw adds the title label and the picker, parses the default and copies its hour,
 * minute and second into the picker one field at a time. getValue rebuilds padded text from the
 * picker's current fields. Parse failures go to the shared widgets logger and leave the picker's
 * initial time in place, and validate accepts any state.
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
public class TimeWidget extends BaseWidget {

	private DateTime _widget;

	private WidgetsLogger logger = WidgetsLogger.getInstance();

	public TimeWidget(Composite parent, String title, boolean mandatory,
			String defaultValue) {
		super(parent, title, mandatory, defaultValue);

		_widget = draw(parent, title, mandatory, defaultValue);
	}

	private DateTime draw(Composite parent, String title, boolean mandatory,
			String defaultValue) {

		// draw title label
		drawTitleLabel(parent, title, mandatory);

		// layout
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;

		// value widget
		DateTime widget = new DateTime(parent, SWT.TIME | SWT.BORDER);

		widget.setLayoutData(gridData);

		// set the default value for the date time widget
		if (defaultValue != null && defaultValue.length() > 0) {

			SimpleDateFormat formatter = new SimpleDateFormat(
					"HH:mm:ss");

			Date date;
			try {
				// Parsing is lenient by default, so "25:00:00" rolls over to 01:00:00 instead of
				// failing. Text that does not start with a time throws, and nothing is set.
				date = formatter.parse(defaultValue);

				// Each field is formatted out of the parsed Date and read back as a number:
				// "07:05:30" sets hours 7, minutes 5 and seconds 30.
				formatter = new SimpleDateFormat("HH");
				try {
					widget.setHours(Integer.parseInt(formatter.format(date)));
				} catch (NumberFormatException e) {
					logger.throwing(e);
				}

				formatter = new SimpleDateFormat("mm");
				try {
					widget.setMinutes(Integer.parseInt(formatter.format(date)));
				} catch (NumberFormatException e) {
					logger.throwing(e);
				}

				formatter = new SimpleDateFormat("ss");
				try {
					widget.setSeconds(Integer.parseInt(formatter.format(date)));
				} catch (NumberFormatException e) {
					logger.throwing(e);
				}

			} catch (ParseException e) {
				logger.throwing(e);
			}

		}

		return widget;

	}

	/**
	 * @see com.ibm.ddf.console.widgets.common.BaseWidget#getValue()
	 */
	@Override
	public String getValue() {
		// Builds unpadded text such as "7:5:30" from the picker's fields.
		String timeValue = _widget.getHours() + ":" + _widget.getMinutes()
				+ ":" + _widget.getSeconds();

		SimpleDateFormat formatter = new SimpleDateFormat(
				"HH:mm:ss");

		Date date;
		try {
			// Parsing accepts single digits and formatting pads them, so "7:5:30" comes back as
			// "07:05:30"; a failed parse returns null.
			date = formatter.parse(timeValue);

			formatter = new SimpleDateFormat("HH:mm:ss");
			String aTime = formatter.format(date);
			return aTime;

		} catch (ParseException e) {
			logger.throwing(e);
			return null;
		}

	}

	/**
	 * @see com.ibm.ddf.console.widgets.common.BaseWidget#validate()
	 */
	@Override
	public ValidateWidgetResult validate() {
		// Always valid, whatever time is picked and whether or not the field is mandatory.
		ValidateWidgetResult result = new ValidateWidgetResult();
		result.setValid(true);
		return result;
	}

	@Override
	public void setFocus() {
		_widget.setFocus();
	}
}
