package com.ibm.ddf.invokers.db;

import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * @description   This class is used in order to hold the types of the databases that are supported  
 * in DDF, the resolving is done via ENUM. Every new database must be added here with its
 * parameters.
 *  
 */
public class DBTypeMappings 
{
    
    private static final String JDBC_DRIVER_DB2 = "com.ibm.db2.jcc.DB2Driver";
    private static final String JDBC_DRIVER_DERBY = "org.apache.derby.jdbc.EmbeddedDriver";
  
    private static final String SCHEMA_NAME_DB2 = "DB2DIR";
    private static final String SCHEMA_NAME_DERBY = "TIOADMIN";

    private static final String JDBC_URL_FORMATER_DB2 = "jdbc:db2://%s:%d/%s";    
    /**
     * Takes only the path. For example, "/opt/ddfdb" gives "jdbc:derby:/opt/ddfdb".
     */
    private static final String JDBC_URL_FORMATER_DERBY = "jdbc:derby:%s";    
 
    /**
     * Keys are DB_TYPES toString() values. Lookups are case-sensitive, so callers must normalize
     * the name first.
     */
    private static final Map<String, DBParameters> dbTypeToParamsHT = new HashMap<String, DBParameters>();
 
    // add new db types and their parameters before this line
    static {
        
        dbTypeToParamsHT.put(DDFConstants.DB_TYPES.DB2.toString(), new DBParameters(JDBC_DRIVER_DB2, SCHEMA_NAME_DB2, JDBC_URL_FORMATER_DB2));
        
        dbTypeToParamsHT.put(DDFConstants.DB_TYPES.DERBY.toString(), new DBParameters(JDBC_DRIVER_DERBY, SCHEMA_NAME_DERBY, JDBC_URL_FORMATER_DERBY));
    }


    /**
     * Checks whether DB type is represented by ENUM
     * @param   dbType name of the DB  
     * @return  true if DB is managed , false otherwise
     * 
     */
    public static boolean validateDbName(String dbType)
    {
        return dbTypeToParamsHT.containsKey(dbType);
    }
    
    /**
     * Sets Derby specific params in DDF cache
     * @param   derbyPath path of the DB  
     * 
     */
    public static void setDerbyParamsInCash(String derbyPath)
    {
        // DERBY is always registered by the static block, so dbParams is present here.
        DBParameters dbParams = dbTypeToParamsHT.get(DDFConstants.DB_TYPES.DERBY.toString());
        
        // Schema, URL and driver are stored together. The connection code reads the URL and driver
        // back from the cache.
        DDFCache.setDbSchemaName(dbParams.schemaName);
        DDFCache.setJdbcUrl(String.format(dbParams.jdbcUrlFormatter, derbyPath));
        DDFCache.setJdbcDriver(dbParams.jdbcDriver);
    }
    
     /**
     * Sets DB specific params in DDF cache
     * @param   dbType - DB type  ,string representation (db2  usual) 
     * @param   host  - host name / IP
     * @param   port - port number 
     * @param   dbName - DB name
     */
     public static void setDBParamsInCash(String dbType, String host, int port, String dbName)
    {
        // dbType must be a key registered above. An unknown type yields null here and fails on the
        // next line, so check it with validateDbName first.
        DBParameters dbParams = dbTypeToParamsHT.get(dbType);
        
        DDFCache.setDbSchemaName(dbParams.schemaName);
        DDFCache.setJdbcUrl(String.format(dbParams.jdbcUrlFormatter, host, port, dbName));
        DDFCache.setJdbcDriver(dbParams.jdbcDriver);
    }


    /**
     * Per-type JDBC settings: the driver class name, the schema name and the URL format string.
     */
    private static class DBParameters
    {
        public String jdbcDriver;
        public String schemaName;
        public String jdbcUrlFormatter;

        public DBParameters(String jdbcDriver, String schemaName, String jdbcUrlFormatter)
        {
            this.jdbcDriver = jdbcDriver;
            this.schemaName = schemaName;
            this.jdbcUrlFormatter = jdbcUrlFormatter;
        }

    }

}
