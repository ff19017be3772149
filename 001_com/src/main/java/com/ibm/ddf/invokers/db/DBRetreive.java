/*
 * Serves resource, related-resource and relationship queries for the database layer by forwarding
 * each one to a single DSDDFDBInvoker built over a DDFDBClient. One shared instance is created
 * lazily through a holder class. If the client cannot be built, the failure is logged and
 * reported, and getInstance returns null, so callers must check for null before use.
 */
package com.ibm.ddf.invokers.db;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DBRetreive implements IDSRetrieve
{
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Set once in the constructor, and every query method forwards to it.
     */
    private IDSInvoker dsDBInvoker;

    private DBRetreive() throws InvokerException
    {
    	try {

    		// Constructing DDFDBClient reads the database settings and opens the connection. A
    		// missing setting, an unknown database type or a failed connect surfaces here as
    		// InvokerException.
    		DSDDFDBInvoker invoker = new DSDDFDBInvoker(new DDFDBClient());
    		this.dsDBInvoker = invoker;

    	} catch(InvokerException e) {

    		MYLOGGER.log(Level.SEVERE, "*** Failed to initialize DB client to Systems Director ***");
    		// Prints and logs a user-facing message assembled from three message-catalog entries.
    		DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().
    				getString("DDF1035_FAILED_DB") +
    				" " + DDFCache.getMri().getString("DDF1032") + " " +
    				DDFCache.getMri().getString("DDF514"));
    		
            // Rethrown after logging so that the holder records the failure as a null instance.
            throw e;
    	}
    }
    
    /**
     * Private static class in order to implement lazy-loading Singleton
     */
    private static class SingletonHolder { 
    	
    	private static DBRetreive instance;
    	
    	static{
    		try {
    			// The JVM runs this initializer once, on the first getInstance call, and class
    			// initialization is thread-safe, so no locking is needed. A failure is never
    			// retried, and every later getInstance returns null.
    			instance = new DBRetreive();
    		}catch(InvokerException e) {
    			instance = null;
    		}
    			
    	}
    	
    }
 
    /**
     * Lazy loading Singleton method.
     * @return a single instance of the DBRetreive class, or null if its initialization failed.
     */
    public static DBRetreive getInstance()
    {
       return SingletonHolder.instance;
    }
  
    public boolean isDBInvokerNull(){
    	
    	if (null == this.dsDBInvoker)
    		return true;
    	return false;
    	
    }

	@Override
	public ResourceInstance[] getFilteredResources(boolean collectTotalScanned, int ruleId, String resourceType,
			FilterRecord propertiesToFilter, ResourceProperty[] propertiesToRetrieve)
			throws InvokerException {
		return this.dsDBInvoker.getResources(collectTotalScanned, ruleId, resourceType, propertiesToFilter, propertiesToRetrieve);
	}

	@Override
	public ResourceInstance[] getRelatedResources(String relType, ResourceInstance srcInstance, String tgtType,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		return this.dsDBInvoker.getRelatedResources(relType, srcInstance, tgtType, propertiesToRetrieve);
	}

	@Override
	public String getLayerName() {
		// Reports the DB layer name, tagging results as coming from the database rather than the
		// ME or DCM layers.
		return ResourceInstance.ResourceLayer.DB.toString();
	}

	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType, String tgtType) throws InvokerException {
		return this.dsDBInvoker.getRelationships(relType, srcType, tgtType);
	}
	
}
