/*
 * Measures how long a SQL select takes and compares the time with a threshold. invoke reads the
 * threshold and sqlQuery string properties, times DDFDBClient.invokeDBSelectQuery with the wall
 * clock, and stores the elapsed milliseconds as dbResponseTime. It also stores DBLatencyStatus as
 * "true" or "false". Any failure, including a missing or badly typed input, is caught at the end,
 * reported through an error_message property, and returns "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IDBQueryClient;
import com.ibm.ddf.invokers.db.DDFDBClient;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is capable to check DB latency. The DB response time it returns separately
 * at a dbResponseTime property. It also compare result with the threshold, and returns
 * the comparison result a boolean DBLatencyStatus property
 *
 */

public final class CheckDBLatency implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
		
	/**
	 * Return codes are strings: "0" for success and "1" for failure.
	 */
	private static final String  RET_VAL_FAIL        = "1";
    private static final String  RET_VAL_SUCCESS     = "0";
    private static final String  MSG_COMPLETED       = "completed successfully";
    private static final String  DB_TEST_SUCCSESS     	= "DB latency check succeded";
    
    

    public static final String ERROR_MESSAGE = "error_message";
	public static final String DB_RESPONCE_TIME = "dbResponseTime";
	public static final String DB_RESPONSE_STATUS = "DBLatencyStatus";
	
	private static final String DB_RESPONSE_THRESHOLD = "threshold";
	private static final String DB_SQL_QUERY        = "sqlQuery";
	
    /**
     * Lazily created shared instance, assigned only inside the synchronized getInstance.
     */
    private static IPDFunction instance = null;

    private CheckDBLatency() {}
    
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new CheckDBLatency();
        }
        return instance;
    }
    
	@Override
	public String help() {
        return "HELP: GetOs";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {

		Integer threshold = null;
		
		// One variable is reused to read both inputs and to build each output property.
		StateRecordProperty record = null;
		
		try {
			//***********************************************************
			// Gets the selected state record string property (property name: threshold)
			//***********************************************************
			record = state.getProperty(DB_RESPONSE_THRESHOLD);
			try {
				// A missing property or one not typed string is forced into the catch with a bare
				// Exception, and so is a non-integer value through parseInt. In each case the
				// rethrown Exception says "Invalid threshold value" and keeps the original as its
				// cause.
				if (null == record || !record.getType().equals(StateRecordProperty.TYPE.string)) {
					throw new Exception();
				} else {
					threshold = Integer.parseInt(record.getSimpleValue());
				}
			} catch (Exception e) {
				String msg = "Invalid " + DB_RESPONSE_THRESHOLD + " value";
				MYLOGGER.log(Level.SEVERE, msg);
				throw new Exception(msg, e);
			}
			
			//***********************************************************
			// Gets the selected state record string property (property name: sqlQuery)
			//***********************************************************
			record = state.getProperty(DB_SQL_QUERY);
			String sqlQuery;
			try {
				// Only presence and string type are checked; an empty query string is not rejected
				// here.
				if (null == record || !record.getType().equals(StateRecordProperty.TYPE.string)) {
					throw new Exception();
				} else {
					sqlQuery = record.getSimpleValue();
				}
			} catch (Exception e) {
				String msg = "Invalid " + DB_SQL_QUERY + " value";
				MYLOGGER.log(Level.SEVERE, msg);
				throw new Exception(msg, e);
			}
			
			//***********************************************************
			// Initialize  IDBQueryClient 
			//***********************************************************
	
			IDBQueryClient client = new DDFDBClient();
			
			//***********************************************************
			// Perform DB latency test
			//***********************************************************
			
			Long startTime = System.currentTimeMillis();
			
			// Only this call is timed, since the client is built before startTime. The query's
			// result is not used.
			client.invokeDBSelectQuery(sqlQuery);
			
			Long responceTime = System.currentTimeMillis() - startTime;
			
			//***********************************************************
			// Save result of DB responce time  test
			//***********************************************************
			
			record = new StateRecordProperty(DB_RESPONCE_TIME);
			record.setType(StateRecordProperty.TYPE.string);
			record.setSimpleValue(responceTime.toString());
			state.addProperty(record);
			
			//***********************************************************
			// Perform and save comparison result
			//***********************************************************
			
			record = new StateRecordProperty(DB_RESPONSE_STATUS);
			record.setType(StateRecordProperty.TYPE.string);
			// The threshold is inclusive: 120 ms against a threshold of 200 gives "true", 200
			// against 200 also gives "true", and 201 gives "false".
			record.setSimpleValue(Boolean.valueOf((responceTime <= threshold)).toString());
			state.addProperty(record);
			
			//***********************************************************
			// write state record as success  result
			//***********************************************************
			state.setOutput(MSG_COMPLETED);
			state.setDetails(DB_TEST_SUCCSESS);
			
			return RET_VAL_SUCCESS;
			
		} catch (Exception e) {
			MYLOGGER.log(Level.WARNING, "DB Responce test failed. ", e);
			record = new StateRecordProperty(ERROR_MESSAGE);
			record.setType(StateRecordProperty.TYPE.string);
			// The cause's message is preferred when it has one. For a threshold of "abc", the
			// NumberFormatException message is used. For a missing property, the cause is a bare
			// Exception with no message, so the wrapper's "Invalid threshold value" is used. A DB
			// failure with no cause reports its own message.
			record.setSimpleValue(e.getCause() != null && e.getCause().getMessage() != null ? e.getCause().getMessage() : e.getMessage());
			state.addProperty(record);
			return RET_VAL_FAIL;
		}
	}
}
