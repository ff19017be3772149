package com.ibm.ddf.invokers.db;

import com.ibm.ddf.invokers.IDBQueryClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @description Provides means to perform SELECT DB queries in SQL language & to
 *              receive filled ResourceSet at return.
 *              In order to do so, first must verify that required params to connect to DB exists &
 *              then connection to DB must be established.
 *              In order to add to DDF a DB that isn't currently managed, must add ENUM of 
 *              such type to Constants & to DBTypeMappings. 
 * 
 */
public class DDFDBClient implements IDBQueryClient {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private static final String DERBY_USER = "tioadmin";
	private static final String DERBY_PASSWORD = "<DERBY_PASSWORD>";
	private Connection connect = null;

    /**
     * Constructor. Initializes the DB connection.
     * @throws InvokerException thrown if a failure occurs while loading the connection parameters from the user preferences or connecting to the DB. 
     */
	public DDFDBClient() throws InvokerException {

		// Connects at construction, so a missing or malformed parameter throws before the object
		// can be used.
		initConnection();
	}

	private void initConnection()
			throws InvokerException {
		try {

			/*
			 * Load DB type params.
			 */
			String dbType = loadParam("db.dbtype").toUpperCase().trim();
			// The type is uppercased and trimmed before lookup, so a value such as "db2 " matches
			// DB2.
			if (!DBTypeMappings.validateDbName(dbType)) {
				MYLOGGER.log(Level.SEVERE,
						"*** The DB type " + dbType + " is unrecognized ***");
				throw new InvokerException();
			}
			DDFCache.setDbType(DDFConstants.DB_TYPES.valueOf(dbType));

			/*
			 * Load DB specific params & connection parameters.
			 */
			String username, password;

			// Derby needs only its path and uses fixed credentials. Other types need host, dbname,
			// username, password and port, each loaded through loadParam, which throws when a
			// parameter is missing.
			if (dbType.equals(DDFConstants.DB_TYPES.DERBY.toString())) {

				String derbpath = loadParam("db.derbypath");
				DBTypeMappings.setDerbyParamsInCash(derbpath);
				username = DERBY_USER;
				password = DERBY_PASSWORD;
			} else {

				String hostname = loadParam("db.host");
				String dbName = loadParam("db.dbname");

				username = loadParam("db.username");
				password = loadParam("db.password");

				try {
					// The port must be a decimal integer. A value such as "5o000" becomes an
					// InvokerException.
					int dbPort = Integer.parseInt(loadParam("db.port"));
					DBTypeMappings.setDBParamsInCash(dbType, hostname, dbPort, dbName);
				} catch (NumberFormatException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** The parameter db.port is in incorrect format ***");
					throw new InvokerException(e);
				}
			}
			
			/*
             * Connect to the DB.
             */
			Class.forName(DDFCache.getJdbcDriver()).newInstance();
			// The driver class is loaded and instantiated just above so that DriverManager can
			// find it. The URL comes from the cache set by DBTypeMappings.
			connect = DriverManager.getConnection(DDFCache.getJdbcUrl(),
					username, password);

		} catch (IllegalAccessException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** A failure occurred while creating JDBC Driver ***", e);
			throw new InvokerException(e);
		} catch (InstantiationException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** A failure occurred while creating JDBC Driver ***", e);
			throw new InvokerException(e);
		} catch (ClassNotFoundException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** A failure occurred while loading JDBC Driver ***", e);
			throw new InvokerException(e);
		} catch (SQLException e) {
			// Logged without the stack trace, which travels inside the wrapped InvokerException.
			MYLOGGER.log(Level.SEVERE,
					"*** A failure occurred while attempting to connect to DB ***");
			throw new InvokerException(e);
		}

	}

	/**
	 * Only an absent property counts as missing. An empty value is returned as it is.
	 */
	private String loadParam(String paramName) throws InvokerException {

		String param = DDFCache.getUserPrefsProps().getProperty(paramName);
		if (null == param) {
			MYLOGGER.log(Level.SEVERE, "*** Missing " + paramName
					+ " paramater ***");
			throw new InvokerException();
		}

		return param;
	}

    /**
     * Queries the database for resources. 
     * @param resourceTable the table holding the resources.
     * @param propsToRetrieve the columns to retrieve.
     * @param criteria the selection criteria of the query.
     * @return the resultset containing the query results
     */
	@Override
	public DDFDBQueryResult invokeDBSelectQuery(String resourceTable, String[] propsToRetrieve, SelectionCriteria criteria)
			 throws InvokerException
	{
	    /*
	     * First build the SQL query.
	     */
	    String sqlQuery = DDFDbUtils.getDDFSelectSQLStatement(resourceTable, propsToRetrieve, criteria);
	    
	    return invokeDBSelectQuery(sqlQuery);
	}

    /**
     * Executes the SQL query.
     * 
     * @param sqlQuery The SQL query to invoke against the database.
     * @return An object containing the returned resources in a resultset.
     * @throws InvokerException Thrown when any connection or SQL query failure occurs.
     */
    @Override
    public DDFDBQueryResult invokeDBSelectQuery(String sqlQuery) throws InvokerException
    {
        PreparedStatement statement = null;
		ResultSet rs = null;
		
        // An absent or closed connection is reopened from the current user preferences before each
        // query. Any failure surfaces as an InvokerException.
        try {

			// verify the connection is valid, if not reconnect
			if (connect == null || connect.isClosed())
				initConnection();

			// if initialization was unsuccessful, cannot perform the query and
			// parse the resources
			if (connect == null) {

				MYLOGGER.log(Level.SEVERE,
						"*** Connection could not obtained to DB ***");
				throw new InvokerException(
						"*** Connection could not obtained to DB ***");
			}
			
			// scrollable, read-only result set
			statement = connect.prepareStatement(sqlQuery,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			// After we retrieve the properties, we execute the SQL query to
			// obtain the query results.
			rs = statement.executeQuery();

		} catch (SQLException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** A failure occurred while invoking or preparing (prepareStatement) "
							+ "SQL query ***", e);
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException closeEx) {
					MYLOGGER.log(Level.FINE, "*** Failed to close statement ***", closeEx);
				}
			}
			throw new InvokerException(e);
		}
        
        // The statement and result set are handed over still open. Closing the statement here
        // would also close the result set.
        return new DDFDBQueryResult(rs);
    }
    
	@Override
    protected void finalize() throws Throwable
    {
        // Closes the connection when the client is garbage-collected, if it is still open.
        if (null != connect && !connect.isClosed())
            connect.close();
        super.finalize();
    }

}
