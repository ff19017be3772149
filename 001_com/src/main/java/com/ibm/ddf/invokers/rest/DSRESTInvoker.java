package com.ibm.ddf.invokers.rest;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.simulator.DDFRESTCashedClient;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/** DDF - DOCUMENT - BEGIN
 * = REST invoker =
 * 
 * This class implements the DDF invoker over REST. 
 * It is based on DDFRESTClient for the HTTP calls and DSRESTParser for parsing the responses.
 * 
 * Technical details
 * -----------------
 * The client is constructed with the REST properties (port,user,password,server). 
 * In case of failures, InvokerException is thrown, nesting the REST exception - 
 * e.g. java.net.SocketTimeoutException that holds the information of the REST failure.
 * Cases of server not being reachable are handled in the client's constructor. 
 * 
 *  - getResources and getRelationships return empty arrays.
 *  - getMEResources retrieves the filter's properties too and keeps the resources matching the filter.
 *  - getMERelationships maps relations through the OID/Guid pairs of the source and target types.
 *  - removeResource, removeMepResource and accesssystem are not supported and return null.
 * 
 * DOCUMENT - END */
public class DSRESTInvoker implements IDSInvoker {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private static final String JSON_CONTENT_TYPE = "application/json";

	private DDFRESTClient client;


	/** DDF CLI - BEGIN
	 * create fields of the DS REST client rest service
	 * DDF CLI - END */
	public DSRESTInvoker(Properties restProperties) throws InvokerException, IllegalArgumentException, NumberFormatException {
		String hostname = restProperties.getProperty("ds.hostname");
		String port = restProperties.getProperty("ds.port");
		String username = restProperties.getProperty("ds.username");
		String password = restProperties.getProperty("ds.password");
		/** DDF - DOCUMENT - BEGIN
		 * constructing the DS REST service with the cached low level client. 
		 * see{@link com.ibm.ddf.invokers.rest.DDFRESTClient}
		 * DOCUMENT - END */
		client = new DDFRESTCashedClient(hostname, port, username, password, JSON_CONTENT_TYPE);
	}

	@Override
	public ResourceInstance[] getResources(boolean collectTotalScanned,
			int pRuleNumber, String resourceType, FilterRecord filter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0]; // not supported by the REST invoker
	}

	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType)
	throws InvokerException {
		String queryURL = client.getConnectionContextURI();
		queryURL += "/ddf/resource/" + pResourceId + "/" + pResourceType;
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		String result = client.execute(queryURL, DDFCache.getMediumTimeout(), DDFRESTClient.HTTP_GET, null);
		MYLOGGER.log(Level.INFO, "REST response="+result);
		return DSRESTParser.parseResource(result, false);
	}
	
	public ResourceInstance getResource(String guid)
			throws InvokerException {
		String queryURL = client.getConnectionContextURI();
		queryURL += "/ddf/resource/" + guid;
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		String result = client.execute(queryURL, DDFCache.getMediumTimeout(), DDFRESTClient.HTTP_GET, null);
		MYLOGGER.log(Level.INFO, "REST response="+result);
		return DSRESTParser.parseResource(result, true);
	}

	// This method is just a implementation of the IDSInvoker.
	@Override
	public RelationshipInstance[] getRelationships(String relType,
			String srcType, String trgType) {
		return new RelationshipInstance[0];
	}

	@Override
	public RelationshipInstance[] getMERelationships(String relType,
			String srcType, String trgType) throws InvokerException {
		/** DDF - DOCUMENT - BEGIN
		 * In DS REST there is no support for getRelationship, but we 'maim' this by using the membership and the Guid. method will first get the guids per resource type:
		 * 		src OID,src Guid Map<OID,Guid> of context
		 * 		trg OID,trg Guid Map<OID,Guid> of context
		 * DOCUMENT - END */
		String queryURL = client.getConnectionContextURI();
		Map<String, String> src_OID_Guid =  getOIDsGuids(srcType);
		Map<String, String> trg_OID_Guid =  getOIDsGuids(trgType);
		if(src_OID_Guid.isEmpty() || trg_OID_Guid.isEmpty())
		    return new RelationshipInstance[0];
        // Now ask the REST service to return for each target resource a link to source
		// format for getting trg resources including related src systems:
		//    [TargetType]?Query=[SourceType]_[relationName].OID+IS+NOT+NULL&RelatedSystemProps=OID&RelatedSystemHint=[SourceType]
		queryURL += "/resources/" + trgType + "?Query=" + srcType + "_" + relType + ".OID+IS+NOT+NULL" +
				"&RelatedSystemProps=OID&RelatedSystemHint=" + srcType;
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		String result = client.execute(queryURL, DDFCache.getMediumTimeout(), DDFRESTClient.HTTP_GET, null);
		MYLOGGER.log(Level.INFO, "REST response="+result);
		RelationshipInstance[] relations = DSRESTParser.parseRelations(result, src_OID_Guid, trg_OID_Guid, relType, srcType, trgType);
		MYLOGGER.log(Level.INFO, "number of returned relationship instances " + (null == relations ? 0 : relations.length));
		return relations;
	}
	
	private Map<String,String> getOIDsGuids(String pResourceType) throws InvokerException {
		String queryURL = client.getConnectionContextURI();
		queryURL += "/resources/" + pResourceType + "?Props=Guid";
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		String result = client.execute(queryURL, DDFCache.getMediumTimeout(), DDFRESTClient.HTTP_GET, null);
		MYLOGGER.log(Level.INFO, "REST response="+result);
		Map<String,String> OID_Guid = DSRESTParser.parseOIDsGuids(result);
		return OID_Guid;
	}

	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
			int pRuleNumber, String resourceType, Set<List<Condition>> propertiesToFilter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		// the Guid is always requested as a property of the resource

		/** DDF - DOCUMENT - BEGIN
		 * for DS REST invoker we create the string that contains the list of properties for the REST query.
		 * we build the 'select' part of the query and check for Guid
		 * DOCUMENT - END */
		String queryURL = client.getConnectionContextURI();
		StringBuilder props = new StringBuilder("Guid");
		boolean guidRequestedAsProp = false;
		if (propertiesToRetrieve != null) {

            for (ResourceProperty propToRetrieve : propertiesToRetrieve) {
	
				if (propToRetrieve != null) {
					if (!"Guid".equals(propToRetrieve.getName())) {
						props.append(",").append(propToRetrieve.getName());
					} else {
						guidRequestedAsProp = true;
					}
				}
			}
		}

		/** DDF - DOCUMENT - BEGIN
		 *  if the REST query is called with a filter, the filter's properties are retrieved too, and
		 *  the filter is applied to the returned resources as for the other layers (RuleUtils).
		 * DOCUMENT - END */
		for (String filterProp : RuleUtils.toPropIdSet(propertiesToFilter, null)) {
			if (!"Guid".equals(filterProp)) {
				props.append(",").append(filterProp);
			} else {
				guidRequestedAsProp = true;
			}
		}

		/** DDF - DOCUMENT - BEGIN
		 *  URL preparation. example for such string:
		 *  resources/[type]?Props=Guid,Name,Status
		 * DOCUMENT - END */
		queryURL += "/resources/" + resourceType + "?Props=" + props;
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		String result = client.execute(queryURL, DDFCache.getLongTimeout(), DDFRESTClient.HTTP_GET, null);
		MYLOGGER.log(Level.INFO, "REST response="+result);
		List<ResourceInstance> filtered = new ArrayList<ResourceInstance>();
		for (ResourceInstance resource : DSRESTParser.parseResources(result, guidRequestedAsProp)) {
			if (RuleUtils.matchResource(resource, propertiesToFilter).getReturnCode() == 0) {
				filtered.add(resource);
			}
		}
		ResourceInstance[] resourceInstances = filtered.toArray(new ResourceInstance[0]);
		if (pCollectTotalScanned) {
			ReportFactory.setTotalScannedResources(pRuleNumber, resourceInstances.length);
		}
		MYLOGGER.log(Level.INFO, "number of returned resources " + (null == resourceInstances ? 0 : resourceInstances.length));
		return resourceInstances;
	}

	/**
	 * Not supported by the REST invoker.
	 */
	@Override
	public ResourceInstance[] getRelatedResources(String pRelationshipType,
			ResourceInstance pSrcInstance, String pTgtType,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return null;
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID)
			throws InvokerException {
		String queryURL = client.getConnectionContextURI();
		queryURL += "/resources/" + pResourceType + "/" + pOID + "?Props=Guid,OID";
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		String result = client.execute(queryURL, DDFCache.getMediumTimeout(), DDFRESTClient.HTTP_GET, null);
		MYLOGGER.log(Level.INFO, "REST response="+result);
		ResourceInstance resourceInstance = DSRESTParser.parseResource(result, false);
		return resourceInstance;
	}

	@Override
	public DDFResult removeResource(String[] resourceId) throws InvokerException {
		return null;
	}

	@Override
	public DDFResult discover(String ipAddress) throws InvokerException {
		return discover(new String[] {ipAddress}, null);
	}

	@Override
	public DDFResult discover(final String[] identifiers, final String arg)
	throws InvokerException {

		String queryURL = client.getConnectionContextURI();
		queryURL += "/discover";
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		String discoverRequest = DSRESTUtils.generateDiscoverRequest(identifiers, null);
		MYLOGGER.log(Level.INFO, "payload="+discoverRequest);
		String discoverID = null;
		if (null != discoverRequest) {
			try {
				discoverID = client.postDiscoverTask(queryURL, discoverRequest);
			} catch (InvokerException e) {
				MYLOGGER.log(Level.WARNING, null, e);
				return new DDFResult(DDFResult.ERROR_UNKNOWN);
			}
		}
		return new DDFResult(discoverID, null, 0);
	}

	@Override
	public int getDiscoverProgress(String discoverID) throws InvokerException {
		if (null != discoverID && discoverID.startsWith("Discovery**")) {
			String queryURL = client.getConnectionContextURI();
			queryURL += "/discover/" + discoverID;
			MYLOGGER.log(Level.INFO, "url="+queryURL);
			String discoverTaskObj = client.execute(queryURL, DDFCache.getShortTimeout(), DDFRESTClient.HTTP_GET, null);
			int percentComplete = DSRESTParser.parseDiscoverProgress(discoverTaskObj);
			MYLOGGER.log(Level.INFO, "percent="+percentComplete);
			return percentComplete;
		} else {
			throw new InvokerException("*** invalid discoverID ***");
		}

	}

	@Override
	public void deleteDiscoverIDRecord(String discoverID)
	throws InvokerException {
		String queryURL = client.getConnectionContextURI();
		queryURL += "/discover/" + discoverID;
		MYLOGGER.log(Level.INFO, "url="+queryURL);
		client.execute(queryURL, DDFCache.getShortTimeout(), DDFRESTClient.HTTP_DELETE, null);
	}

	public ICommandClient getClient() {
		return null;
	}

	@Override
	public DDFResult removeMepResource(
			ResourceProperty resourceProperty)
					throws InvokerException {
		return null;
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException {
		return null;
	}

}
