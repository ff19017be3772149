/*
 * Shows a labelled, scrolling list from which several items can be picked, with at most one item
 * preselected from the default. Selections are read through getValues as a list of item strings,
 * while getValue returns null for this widget. validate fails a mandatory list that has nothing
 * selected.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.common.BaseWidget;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;
import com.ibm.ddf.console.widgets.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * MultiSelectWidget
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class MultiSelectWidget extends BaseWidget
{
    /**
     * SWT list widget, not java.util.List; the item lists in this class use the fully qualified
     * java.util.List to avoid the name clash.
     */
    private List _widget;

    public MultiSelectWidget(Composite parent, String title, boolean mandatory,
            java.util.List<String> listItems, String defaultValue)
    {
        super(parent, title, mandatory, defaultValue);

        _widget = draw(parent, title, mandatory, listItems, defaultValue);

    }

    private List draw(Composite parent, String title, boolean mandatory,
            java.util.List<String> listItems, String defaultValue)
    {

        // draw title label
        drawTitleLabel(parent, title, mandatory);

        // value
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        // A fixed height hint of 50 keeps the list short, and the vertical scroll bar reaches the
        // remaining items.
        gridData.heightHint = 50;

        List widget = new List(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);

        // add items to list
        widget.setItems(listItems.toArray(new String[listItems.size()]));
        widget.setLayoutData(gridData);

        if (defaultValue != null && defaultValue.length() > 0)
        {
            // Only an exact match of the default is preselected; indexOf gives -1 when the default
            // is not one of the items.
            widget.select(listItems.indexOf(defaultValue));
        }

        return widget;
    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#getValue()
     */
    @Override
    public String getValue()
    {
        return null;
    }

    @Override
    public java.util.List<String> getValues()
    {
        // A fresh list on each call, so callers may change it. It is empty, never null, when
        // nothing is selected.
        final java.util.List<String> selectedList = new ArrayList<String>();

        if (_widget.getSelectionCount() == 0)
        {
            return selectedList;
        }

        for (final String s : _widget.getSelection())
        {
            selectedList.add(s);
        }
        return selectedList;

    }

    /**
     * @see com.ibm.ddf.console.widgets.common.BaseWidget#validate()
     */
    @Override
    public ValidateWidgetResult validate()
    {
        ValidateWidgetResult result = new ValidateWidgetResult();
        result.setValid(true);
        // Counts the selections directly instead of calling getValue, which returns null here.
        if (this.mandatory && _widget.getSelectionCount() == 0)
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
