package com.ibm.ddf.invokers.db;

/**
 * One ORDER BY entry: a database column name plus its direction.
 */
public class SortProperty {
    private String property = null;
    private boolean isDescending = false;

    /**
     * Constructor for SortProperty in SelectionCriteria
     *
     * @param property   property that is used for sorting
     * @param isDescending   flag for ascending/descending sorting
     */
    public SortProperty(String property, boolean isDescending) {
        // true sorts descending; DSDDFDBInvoker passes true for the OID column.
        this.property = property;
        this.isDescending = isDescending;
    }

    public boolean isDescending() {
        return isDescending;
    }

    public void setDescending(boolean descending) {
        isDescending = descending;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
