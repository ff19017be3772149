/*
 * Shows a labelled, read-only drop-down holding the given items, with one item chosen at the
 * start: the default when one is given, otherwise the first item. getValue returns the chosen
 * item's text, or null when nothing is selected. validate fails a mandatory field only in that
 * null case.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.BaseWidget;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;
import com.ibm.ddf.console.widgets.nls.Messages;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * SingleSelectWidget
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class SingleSelectWidget extends BaseWidget
{
    private Combo _widget;

    public SingleSelectWidget(Composite parent, String title,
            boolean mandatory, List<String> listItems, String defaultValue)
    {
        super(parent, title, mandatory, defaultValue);

        _widget = draw(parent, title, mandatory, listItems, defaultValue);
    }

    private Combo draw(Composite parent, String title, boolean mandatory,
            List<String> listItems, String defaultValue)
    {

        // draw title label
        drawTitleLabel(parent, title, mandatory);

        // value
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.minimumWidth = 100;

        // READ_ONLY stops the user typing, so the only values are the listed items.
        Combo widget = new Combo(parent, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        widget.setItems(listItems.toArray(new String[listItems.size()]));
        widget.setLayoutData(gridData);

        if (defaultValue != null && defaultValue.length() > 0)
        {
            // indexOf gives -1 when the default is not one of the items.
            widget.select(listItems.indexOf(defaultValue));
        }
        else
        {
            // Without a default the first item is picked, so a mandatory field that has items
            // passes validate untouched.
            widget.select(0);
        }

        return widget;
    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#getValue()
     */
    @Override
    public String getValue()
    {
        // getSelectionIndex is -1 when no item is selected, for example with an empty item list.
        if (_widget.getSelectionIndex() >= 0)
        {
            return _widget.getItem(_widget.getSelectionIndex());
        }
        else
        {
            return null;
        }
    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#validate()
     */
    @Override
    public ValidateWidgetResult validate()
    {
        ValidateWidgetResult result = new ValidateWidgetResult();
        result.setValid(true);
        if (this.mandatory && _widget.getSelectionIndex() < 0)
        {
            result.setValid(false);
            result.setErrorMessage(MessageFormat.format(
                    Messages.MUST_BE_SELECTED, title));
        }
        return result;
    }

    @Override
    public void setFocus()
    {
        _widget.setFocus();
    }
}
