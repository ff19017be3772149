package com.ibm.ddf.invokers.db;

import java.sql.ResultSet;

/**
 * The rows a select query returned. The result set is handed over still open; whoever reads it
 * closes its statement and connection.
 */
public class DDFDBQueryResult {

    private ResultSet resultSet;

    public DDFDBQueryResult(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }
}
