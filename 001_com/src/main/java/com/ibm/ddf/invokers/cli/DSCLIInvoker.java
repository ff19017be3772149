/*
 * Runs directory command-line commands through a caching client and turns their text output into
 * resource and relationship instances. Fixed commands (relationship listing, removal, discovery,
 * system access) are built here from the dircli location and four credential strings. For resource
 * queries, subclasses supply the command lines and, for single and ME resources, the parsers.
 * getResources and getMEResources fetch only the union of filtered and requested property ids,
 * keep the resources RuleUtils matches with return code 0, may record that count for a rule's
 * report, and return null rather than an empty array. A filter that names a relationship makes
 * getResources first load those relationships and, recursively, the filter's inner resources.
 */
package com.ibm.ddf.invokers.cli;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RelationshipRecord;
import com.ibm.ddf.consistency.rule.ResourceRecord;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.simulator.DDFCLICachedClient;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DSCLIInvoker implements IDSInvoker {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Set once in the constructor to the DDFCLICachedClient wrapper, so every command issued below
	 * goes through that wrapper, not through the client that was passed in.
	 */
	private ICommandClient mClient;
	
	/**
	 * Static, so one flag is shared by every invoker in the JVM, and setDisabled changes it for
	 * all of them at once; apart from isDisabled, no method here reads it.
	 */
	private static boolean disabled = false;
	
	public DSCLIInvoker(ICommandClient pClient) {
		/*
		 * Wraps the input client with the caching layer
		 */
		mClient = new DDFCLICachedClient(pClient);
	}
	
	/**
	 * Returns the caching wrapper, not the client given to the constructor.
	 */
	public ICommandClient getClient() {
		return mClient;
	}
	
	public static boolean isDisabled() {
		return disabled;
	}

	public static void setDisabled(boolean disabled) {
		DSCLIInvoker.disabled = disabled;
	}

	/**
	 * Must return the whole argument vector for listing every resource of a type, limited to the
	 * given property ids; getResources runs it with the long timeout and parses stdout with
	 * DSCLIParser.parseResources.
	 */
	protected abstract String[] prepareGetResourcesCmd(String pResourceType,
			Set<String> pPropIds) throws InvokerException;

	/**
	 * Takes type before id, the reverse of getResource's parameter order.
	 */
	protected abstract String[] prepareGetResourceCmd(
			String pResourceType, String pResourceId) throws InvokerException;
	
	/**
	 * Built from the OID alone; the resource type is not passed on.
	 */
	protected abstract String[] prepareGetMeResourceCmd(long pOID)
			throws InvokerException;

	protected abstract String[] prepareGetMeResourcesCmd(String pResourceType,
			Set<String> pPropIds) throws InvokerException;

	/**
	 * Receives the stdout of the prepareGetResourceCmd command, together with the id that was
	 * requested.
	 */
	protected abstract ResourceInstance parseResource(String pName,
			BufferedReader pReader) throws InvokerException;

	protected abstract ResourceInstance parseMeResource(long pOID,
			BufferedReader pReader) throws InvokerException;

	protected abstract ResourceInstance[] parseMeResources(
			String pResourceType, BufferedReader pReader, Set<String> pPropIds)
			throws InvokerException;


	@Override
	public RelationshipInstance[] getRelationships(String pRelType,
			String pSrcType, String pTrgType) throws InvokerException {

		// Credentials are checked before the location, so when both are bad the credentials error
		// is the one reported; the four strings come right after the executable in every command
		// built here.
		String dircli = DDFUtilities.getDirCliLocation();
		String[] creds = DDFUtilities.getDirCliCredentials();
		if(creds.length != 4){
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		if(dircli == null){
			throw new InvokerException("*** Unable to determine dircli location ***");
		}
		
		// For relationship type R from type A to type B the vector is dircli c0 c1 c2 c3
		// lsrelationships2 -src A -rel R -tgt B.
		String[] cmd = new String[] {dircli, creds[0], creds[1], creds[2], creds[3], "lsrelationships2", "-src", pSrcType,
				"-rel", pRelType, "-tgt", pTrgType };
		// Listings use the long timeout; single-resource, removal, single-address discovery and
		// access commands use the medium one.
		DDFResult result = mClient.invokeCommand(cmd, DDFCache.getLongTimeout());
		BufferedReader reader = new BufferedReader(new StringReader(result.getStdout()));
		List<RelationshipInstance> relationships = DSCLIParser.parseRelationships(reader);
		MYLOGGER.log(Level.INFO, "number of returned relationship instances " + (relationships == null ? 0 : relationships.size()));
		// An empty listing gives null, so callers must test for null; getResources hands this
		// result straight to RuleUtils.matchResource.
		return (relationships == null || relationships.isEmpty()) ? null : relationships.toArray(new RelationshipInstance[0]);
	}


	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType)
	throws InvokerException {

		String[] cmd = prepareGetResourceCmd(pResourceType, pResourceId);
		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());
		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));
		return parseResource(pResourceId, reader);
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID)
			throws InvokerException {
		// pResourceType plays no part here, since the command depends only on the OID.
		String[] cmd = prepareGetMeResourceCmd(pOID);
		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());
		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));
		return parseMeResource(pOID, reader);
	}

	@Override
	public ResourceInstance[] getResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			FilterRecord pFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {

		// A null filter passes a null condition set both to toPropIdSet and, through pFilter, to
		// matchResource.
		Set<List<Condition>> pPropertiesToFilter = (pFilter == null) ? null : pFilter.getPropFilter();
		//Parsing the properties to retrieve and properties used in the filter as only the union of these
		// sets should be retrieved from the DS
		Set<String> propIds = RuleUtils.toPropIdSet(pPropertiesToFilter, pPropertiesToRetrieve);

		// A filter with a relationship also needs those relationships and the resources at their
		// other end (the filter's inner resource, itself filtered), keyed by Guid.
		RelationshipInstance[] filterRels = null;
		Map<String, ResourceInstance> innerByGuid = null;
		if (pFilter != null && pFilter.getRelationship() != null) {
			RelationshipRecord rel = pFilter.getRelationship();
			ResourceRecord inner = pFilter.getResource();
			try {
				// Source and target type names are looked up in the filter by the relationship's
				// type keys; a RuleParserException from that lookup is rethrown as an invalid
				// relationship for this resource type.
				filterRels = getRelationships(rel.getRelatiohshipType(),
						pFilter.getResourceType(rel.getSourceTypeKey()),
						pFilter.getResourceType(rel.getTargetTypeKey()));
			} catch (RuleParserException e) {
				throw new InvokerException("*** Invalid relationship in the filter of " + pResourceType + " ***", e);
			}
			innerByGuid = new HashMap<String, ResourceInstance>();
			// Recursive call that records no statistics (false, -1) and passes null properties to
			// retrieve; if the inner filter itself names a relationship, the recursion goes one
			// level deeper.
			ResourceInstance[] innerResources = getResources(false, -1, inner.getResourceType(), inner.getFilter(), null);
			if (innerResources != null) {
				for (ResourceInstance innerResource : innerResources) {
					// If two inner resources share an id, the one seen last is kept.
					innerByGuid.put(innerResource.getResourceId(), innerResource);
				}
			}
		}

		String[] cmd = prepareGetResourcesCmd(pResourceType, propIds);

		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache.getLongTimeout());
		BufferedReader reader = new BufferedReader(new StringReader(cmdResult.getStdout()));
		// When propIds is not null, properties outside it are dropped while parsing, so matching
		// and callers see only the requested union.
		List<ResourceInstance> resources = DSCLIParser.parseResources(reader, propIds,ResourceInstance.ResourceLayer.DCM);

		//Filtering for the resources according to the filtering conditions
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		for(ResourceInstance resource : resources){
			// Return code 0 means the resource passes every part of the filter, the relationship
			// part included; any other code drops it.
			DDFResult result = RuleUtils.matchResource(resource, pFilter, filterRels, innerByGuid);
			if(result.getReturnCode() == 0){
				filteredResources.add(resource);
			}
		}

		//collecting statistics
		if(pCollectTotalScanned){
			// The recorded figure counts only resources that passed the filter, not every parsed
			// one.
			ReportFactory.setTotalScannedResources(pRuleNumber, filteredResources.size());
		}

		MYLOGGER.log(Level.INFO, "number of returned resources " + filteredResources.size());
		return filteredResources.isEmpty() ? null : filteredResources.toArray(new ResourceInstance[0]);
	}

	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			Set<List<Condition>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {

		// Parsing the properties to retrieve and properties used in the filter
		// as only the union of these
		// sets should be retrieved from the DS
		Set<String> propIds = RuleUtils.toPropIdSet(pPropertiesToFilter,
				pPropertiesToRetrieve);

		// There is no relationship filtering on this path; only property conditions are applied.
		String[] cmd = prepareGetMeResourcesCmd(pResourceType, propIds);

		DDFResult result = mClient.invokeCommand(cmd, DDFCache.getLongTimeout());
		BufferedReader reader = new BufferedReader(new StringReader(result.getStdout()));
		// Parsing of the ME listing is left entirely to the subclass.
		ResourceInstance[] resources = parseMeResources(pResourceType, reader, propIds);

		// Filtering for the resources according to the filtering conditions
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		// parseMeResources gives null when the type has no resources.
		for (ResourceInstance resource : (resources == null ? new ResourceInstance[0] : resources)) {
			result = RuleUtils.matchResource(resource, pPropertiesToFilter);
			if (result.getReturnCode() == 0) {
				filteredResources.add(resource);
			}
		}

		// collecting statistics
		if (pCollectTotalScanned) {
			ReportFactory.setTotalScannedResources(pRuleNumber,
					filteredResources.size());
		}
		
		MYLOGGER.log(Level.INFO, "number of returned resources " + filteredResources.size());

		return (filteredResources.isEmpty() ? null : filteredResources
				.toArray(new ResourceInstance[0]));
	}

	/**
	 * The command line gives no related-resource lookup; rules reach related resources through
	 * getRelationships.
	 */
	@Override
	public ResourceInstance[] getRelatedResources(String pRelationshipType,
			ResourceInstance pSrcInstance, String pTgtType,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return null;
	}

	@Override
	public abstract RelationshipInstance[] getMERelationships(
			String pRelType, String pSrcType, String pTrgType)
			throws InvokerException;
	
	@Override
	public DDFResult removeResource(String[] resourceIds)
			throws InvokerException {
		
		String dircli = DDFUtilities.getDirCliLocation();
		String[] creds = DDFUtilities.getDirCliCredentials();
		if(creds.length != 4){
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		if(dircli == null){
			throw new InvokerException("*** Unable to determine dircli location ***");
		}
		
		// Copied into an ArrayList because Arrays.asList is fixed-size; each id becomes its own
		// argument, so ids {a, b} end the command with rmresource a b. A null array throws
		// NullPointerException in the loop.
		List<String> cmdList = new ArrayList<String>(Arrays.asList(new String[] {dircli, creds[0], creds[1], creds[2], creds[3], "rmresource"}));
		for(String id : resourceIds){
			cmdList.add(id);
		}
		String[] cmd = cmdList.toArray(new String[0]);
		
		DDFResult result = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());
		return result;
	}

	@Override
	public DDFResult removeMepResource(ResourceProperty property)
			throws InvokerException {

		String dircli = DDFUtilities.getDirCliLocation();
		String[] creds = DDFUtilities.getDirCliCredentials();
		if(creds.length != 4){
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		if(dircli == null){
			throw new InvokerException("*** Unable to determine dircli location ***");
		}
		
		String name = property.getName();
		// Only the exact, case-sensitive names OID, Guid and IPv4Address are accepted; any other
		// name, or a null one, throws without running a command.
		if(name != null && (name.equals("OID") || name.equals("Guid") || name.equals("IPv4Address"))){
			
			String value = property.getValue();
			// For OID 42 the command ends with -w OID=42; the value is not checked, so a null
			// value becomes OID=null.
			String[] cmd = new String[] {dircli, creds[0], creds[1], creds[2], creds[3], "rmsys", "-w", name + "=" + value};
			DDFResult result = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());
			return result;
		}
		else{
			throw new InvokerException("*** Fitlered property is either NULL or not from the supported types (OID, Guid, Ipv4Address) ***");
		}
		
	}

	@Override
	public DDFResult discover(String ipAddress) throws InvokerException {

		String dircli = DDFUtilities.getDirCliLocation();
		String[] creds = DDFUtilities.getDirCliCredentials();
		if(creds.length != 4){
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		if(dircli == null){
			throw new InvokerException("*** Unable to determine dircli location ***");
		}
		
		// Takes one address after -i, unlike the multi-identifier form, which also uses the long
		// timeout.
		String[] cmd = new String[] { dircli,  creds[0], creds[1], creds[2], creds[3], "discover", "-i", ipAddress};
		DDFResult result = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());
		return result;
	}

	@Override
	public DDFResult discover(String[] identifiers, String arg) throws InvokerException {
		
		String dircli = DDFUtilities.getDirCliLocation();
		String[] creds = DDFUtilities.getDirCliCredentials();
		if(creds.length != 4){
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		// Null or empty identifiers return an empty DDFResult without running anything; this
		// happens after the credential check but before the location check.
		if(identifiers == null || identifiers.length == 0){
			return new DDFResult();
		}
		if(dircli == null){
			throw new InvokerException("*** Unable to determine dircli location ***");
		}
		
		StringBuilder strB = new StringBuilder();
		// Each id is prefixed with a comma and the first comma is then cut off, so {x, y} becomes
		// ,x,y and then x,y.
		for(int i = 0; i < identifiers.length; i++){
			strB.append(",").append(identifiers[i]);
		}
		String serializedIds = strB.substring(1);
		
		// arg is the option placed in front of the joined list, passed exactly as given.
		String[] cmd = new String[] { dircli,  creds[0], creds[1], creds[2], creds[3], "discover", arg, serializedIds};
		DDFResult result = mClient.invokeCommand(cmd, DDFCache.getLongTimeout());
		return result;
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException{

		String dircli = DDFUtilities.getDirCliLocation();
		String[] creds = DDFUtilities.getDirCliCredentials();
		if(creds.length != 4){
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		if(dircli == null){
			throw new InvokerException("*** Unable to determine dircli location ***");
		}
				
		// Username and password are passed as separate arguments after -u and -p.
		String[] cmd = new String[] {dircli, creds[0], creds[1], creds[2], creds[3], "accesssys", "-i", ipAddress, "-u", username, "-p", password};
		DDFResult result = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());
		return result;
	}

	@Override
	public abstract int getDiscoverProgress(String pDiscoverId)
			throws InvokerException;

	@Override
	public abstract void deleteDiscoverIDRecord(String pDiscoverId)
			throws InvokerException;
}
