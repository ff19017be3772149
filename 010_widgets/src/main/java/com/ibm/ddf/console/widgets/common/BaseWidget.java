package com.ibm.ddf.console.widgets.common;

import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@Copyright
public abstract class BaseWidget {

    protected String title;
    protected String defaultValue;
    protected boolean mandatory;

    public BaseWidget(final Composite parent, final String title, boolean mandatory,
            final String defaultValue) {
        this.title = title;
        this.mandatory = mandatory;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the widget value.
     * 
     * @return the widget value
     */
    public abstract String getValue();

    /**
     * Returns the widget values.
     * 
     * @return the widget values
     */
    public List<String> getValues() {
        // Returns null unless a subclass overrides it, so callers must handle null rather than an
        // empty list.
        return null;
    }

    /**
     * Validate the widget value.
     * 
     * @return A ValidateWidgetResult object
     */
    public abstract ValidateWidgetResult validate();

    /**
     * Sets the cursor focus on the widget.
     */
    public abstract void setFocus();

    /**
     * Draw the field title label.
     * 
     * @param parent
     *            The parent container.
     * @param text
     *            The text.
     */
    public static void drawTitleLabel(final Composite parent, final String text,
            final boolean isMandatory) {
        final Label labelWidget = new Label(parent, SWT.NONE);
        labelWidget.setText(text);
        // The star is created right after the title so it fills the next grid cell; without a star
        // the title spans both cells instead, keeping later widgets in the same columns.
        if (isMandatory)
            BaseWidget.drawStarLabel(parent);
        else {
            GridData layoutData = new GridData();
            layoutData.horizontalSpan = 2;
            labelWidget.setLayoutData(layoutData);
        }
    }

    /**
     * Draw the star label used as the mandatory field indicator.
     * 
     * @param parent
     *            The parent container.
     */
    public static void drawStarLabel(Composite parent) {
        GridData starLayoutData = new GridData();
        // Keeps the star at the left of its cell, next to the title.
        starLayoutData.horizontalAlignment = GridData.BEGINNING;
        Label labelStar = new Label(parent, SWT.NONE);
        labelStar.setText("*");
        // Pure red marks the field as required.
        Color starColor = parent.getDisplay().getSystemColor(SWT.COLOR_RED);
        labelStar.setForeground(starColor);
        labelStar.setLayoutData(starLayoutData);
    }
}
