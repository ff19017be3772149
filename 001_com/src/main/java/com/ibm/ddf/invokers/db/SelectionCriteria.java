/*
 * Carries the row filters, table join filters and sort order that a database select query is built
 * from; the invoker creates one per query and passes it to invokeDBSelectQuery. The lists are
 * stored and returned as given, so the caller and this object share them.
 */
package com.ibm.ddf.invokers.db;

import java.util.List;

public class SelectionCriteria {
    /**
     * Each inner list is one group of filters; the invoker's resource query uses a single group
     * holding the object-type filter.
     */
    private List<List<Filter>> selectFilter = null;
    private List<Filter> joinFilter = null;
    private List<SortProperty> sortProperties = null;

    /**
     * Constructor for SelectionCriteria
     *
     * @param selectFilter   filter for sql "WHERE" clause
     * @param joinFilter     join filter between tables
     * @param sortProperties properties for "ORDER BY" clause
     */
    public SelectionCriteria(List<List<Filter>> selectFilter, List<Filter> joinFilter,
            List<SortProperty> sortProperties) {
        this.selectFilter = selectFilter;
        this.joinFilter = joinFilter;
        this.sortProperties = sortProperties;
    }

    public List<List<Filter>> getSelectFilter() {
        return selectFilter;
    }

    public void setSelectFilter(List<List<Filter>> selectFilter) {
        this.selectFilter = selectFilter;
    }

    public List<Filter> getJoinFilter() {
        return joinFilter;
    }

    public void setJoinFilter(List<Filter> joinFilter) {
        this.joinFilter = joinFilter;
    }

    public List<SortProperty> getSortProperties() {
        return sortProperties;
    }

    public void setSortProperties(List<SortProperty> sortProperties) {
        this.sortProperties = sortProperties;
    }

    /**
     * Appends a group to the stored list itself, changing the caller's list, and needs
     * selectFilter to be non-null.
     */
    public void addFilter(List<Filter> filter) {
        selectFilter.add(filter);
    }
}
