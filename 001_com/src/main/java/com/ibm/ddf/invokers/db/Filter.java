package com.ibm.ddf.invokers.db;

/**
 * One SQL condition "key op value" of a select or join. In a select filter the value is a String
 * or an Integer; in a join filter it is the column the key is joined to, in the table named here.
 */
public class Filter {
    private String key;
    private String op = "=";
    private Object value;
    private String tableName;

    public Filter(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
