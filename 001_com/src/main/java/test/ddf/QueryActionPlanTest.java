/*
 * Checks query evaluation by running QueryActionPlan over canned RemoteServiceAccessPoint data,
 * passing the test class itself in as the IDSInvoker. Each test builds a QueryRecord numbered 1,
 * registers it alone through DDFCache.setQueries, executes it, and then reads
 * ReportFactory.getQueryResourceSet(1). Registration therefore has to come before execute, and the
 * number in the record must match the one read back. getResources is the only invoker method that
 * yields data: it parses the rsap.out file, records the scanned total when asked, and keeps the
 * resources that pass the filter. The remaining IDSInvoker methods answer with empty arrays, null
 * or zero.
 */
package test.ddf;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.query.QueryActionPlan;
import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.DDFResult_Validation;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIParser;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class QueryActionPlanTest extends ConsistencyTestCase implements IDSInvoker {
	

	/**
	 * The path is relative, so it resolves against the working directory the tests run from; if
	 * the file is missing, getResources throws an InvokerException.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/QueryActionPlanTest/rsap.out";

	/**
	 * Each numbered name, GUID and type triple is rebuilt into a DCM-layer ResourceInstance and
	 * looked up with contains in a test's result set.
	 */
	private static final String QUERY_RESOURCE_GUID_1 = "57855DBEF3DC3C94BA5AF67DFBA1A181";
	private static final String QUERY_RESOURCE_NAME_1 = "https://203.0.113.1:22/";
	private static final String QUERY_RESOURCE_TYPE_1 = "RemoteServiceAccessPoint";
	private static final String QUERY_RESOURCE_GUID_2 = "02A785CC3BAB3E45B5A041FDB7B1D550";
	private static final String QUERY_RESOURCE_NAME_2 = "https://203.0.113.2:9510/";
	private static final String QUERY_RESOURCE_TYPE_2 = "RemoteServiceAccessPoint";
	private static final String QUERY_RESOURCE_GUID_3 = "90762B856195350080A18822886096E0";
	private static final String QUERY_RESOURCE_NAME_3 = "http://host-a.example:5335/ibm/console";
	private static final String QUERY_RESOURCE_TYPE_3 = "RemoteServiceAccessPoint";
	private static final String QUERY_RESOURCE_GUID_4 = "B8C01852B1E23D8ABF93683404987090";
	private static final String QUERY_RESOURCE_NAME_4 = "http://host-b.example:5335/ibm/console";
	private static final String QUERY_RESOURCE_TYPE_4 = "RemoteServiceAccessPoint";
	private static final String QUERY_RESOURCE_GUID_8 = "409A50C600213C268473A7C074438026";
	private static final String QUERY_RESOURCE_NAME_8 = "https://203.0.113.3:9510/";
	private static final String QUERY_RESOURCE_TYPE_8 = "RemoteServiceAccessPoint";
	private static final String QUERY_RESOURCE_GUID_9 = "AF941057FB2E3D5A85E25EE76E97BC5F";
	private static final String QUERY_RESOURCE_NAME_9 = "http://203.0.113.4:139/";
	private static final String QUERY_RESOURCE_TYPE_9 = "RemoteServiceAccessPoint";
	private static final String QUERY_RESOURCE_GUID_10 = "832264AB7BEE3CE589C475B08670C4B0";
	private static final String QUERY_RESOURCE_NAME_10 = "https://203.0.113.5:9510/";
	private static final String QUERY_RESOURCE_TYPE_10 = "RemoteServiceAccessPoint";
	

	/**
	 * Either AccessType or AccessInfo being undefined is enough to match; exactly resources 1 and
	 * 2 are expected.
	 */
	public void testStandAloneCheckerTest1() throws Exception
	{
		// The same number 1 given here is the one used to read the results back below.
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 1",
				"(AccessType != DEFINED) OR (AccessInfo != DEFINED)");
	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);
		
		// Two memberships and the size are asserted together, so one extra match also fails the
		// test.
		Assert.assertTrue( ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_2,QUERY_RESOURCE_GUID_2,QUERY_RESOURCE_TYPE_2,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_1,QUERY_RESOURCE_GUID_1,QUERY_RESOURCE_TYPE_1,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).size()==2);
	}
	
	/**
	 * ANDing SourceTokens != DEFINED onto test 1's expression is expected to narrow its two
	 * matches to resource 1 alone.
	 */
	public void testStandAloneCheckerTest2() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 2",
				"((AccessType != DEFINED) OR (AccessInfo != DEFINED)) AND (SourceTokens != DEFINED)");
	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);

		Assert.assertTrue( ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_1,QUERY_RESOURCE_GUID_1,QUERY_RESOURCE_TYPE_1,ResourceInstance.ResourceLayer.DCM))
		&& ReportFactory.getQueryResourceSet(1).size()==1);
	}
	
	/**
	 * All three conditions must hold at once, and no resource is expected to satisfy them
	 * together, so the result set must be empty.
	 */
	public void testStandAloneCheckerTest3() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 3",
				"(AccessType != DEFINED) AND (AccessInfo != DEFINED) AND (SourceTokens != DEFINED)");

	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);
		
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).isEmpty());
	}
	
	/**
	 * Nine matches are expected; only the count is checked, not which resources they are.
	 */
	public void testStandAloneCheckerTest4() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 4",
				"((AccessType != DEFINED) AND (AccessInfo != DEFINED)) OR (SourceTokens = DEFINED)");

	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);

		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).size()==9);
	}
	
	
	
	/**
	 * Namespaces is tested with array-len-eq 1, and exactly resources 3 and 4 are expected.
	 */
	public void testStandAloneCheckerTest5() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 5",
				"Namespaces array-len-eq 1");

	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);

		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_3,QUERY_RESOURCE_GUID_3,QUERY_RESOURCE_TYPE_3,ResourceInstance.ResourceLayer.DCM))
		&& ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_4,QUERY_RESOURCE_GUID_4,QUERY_RESOURCE_TYPE_4,ResourceInstance.ResourceLayer.DCM))
		&& ReportFactory.getQueryResourceSet(1).size() == 2) ;
	}
	
	/**
	 * With array-len-eq 0, eight resources are expected; only the count is asserted.
	 */
	public void testStandAloneCheckerTest6() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 6",
				"Namespaces array-len-eq 0");
	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);
		
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).size() == 8);
	}
	
	/**
	 * One resource cannot have a Namespaces length of both 0 and 1, so the AND of the two
	 * conditions must match nothing.
	 */
	public void testStandAloneCheckerTest7() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 7",
				"(Namespaces array-len-eq 0) AND (Namespaces array-len-eq 1)");
	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);
		
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).size() == 0);
	}
	
	/**
	 * OID != UNIQUE is expected to select exactly resources 8, 9 and 10.
	 */
	public void testStandAloneCheckerTest8() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 7",
				"OID != UNIQUE");
	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);
		
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_8,QUERY_RESOURCE_GUID_8,QUERY_RESOURCE_TYPE_8,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_9,QUERY_RESOURCE_GUID_9,QUERY_RESOURCE_TYPE_9,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_10,QUERY_RESOURCE_GUID_10,QUERY_RESOURCE_TYPE_10,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).size() == 3);
	}
	
	/**
	 * Four OR'ed checks treat an EMPTY value and an undefined property alike for both AccessType
	 * and AccessState; resources 1, 2, 3 and 10 are expected.
	 */
	public void testStandAloneCheckerTest9() throws Exception
	{
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test 9",
				"(AccessType = EMPTY) OR (AccessType != DEFINED) OR (AccessState = EMPTY) OR (AccessState != DEFINED)");
	
		DDFCache.setQueries(Collections.singletonList(query));
	      
		QueryActionPlan.execute(query, this);
		
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_1,QUERY_RESOURCE_GUID_1,QUERY_RESOURCE_TYPE_1,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_2,QUERY_RESOURCE_GUID_2,QUERY_RESOURCE_TYPE_2,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_3,QUERY_RESOURCE_GUID_3,QUERY_RESOURCE_TYPE_3,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_10,QUERY_RESOURCE_GUID_10,QUERY_RESOURCE_TYPE_10,ResourceInstance.ResourceLayer.DCM))
				&& ReportFactory.getQueryResourceSet(1).size() == 4);
	}
	

	/**
	 * No relationships are served; the result is an empty array, not null.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	// Reads the canned RSAP resources from file and keeps those matching the filter
	@Override
	public ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleNumber, String resourceType, FilterRecord pFilter, ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		// A null pFilter gives a null property filter, which is passed on as null to both
		// toPropIdSet and matchResource.
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();
		FileInputStream fis;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();

		// Only RemoteServiceAccessPoint is backed by a file; any other type throws before anything
		// is read, so a query on another type fails instead of returning nothing.
		if ( "RemoteServiceAccessPoint".equals(resourceType) ) {
			try {
				fis = new FileInputStream(RSAP_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***",e);
			}
		} else {
			throw new InvokerException("*** Standalone Tester: Illegal value for resource type: " + resourceType + "***");
		}

		// The parser receives property ids drawn from both the filter conditions and the requested
		// properties.
		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<ResourceInstance> resources;
		try {
			resources = DSCLIParser.parseResources(reader, propIds,ResourceInstance.ResourceLayer.DCM);
		} finally {
			// Closing in finally releases the file even when parsing throws; a failure while
			// closing is swallowed, so it cannot replace the parse result or the parse exception.
			try {
				reader.close();
			} catch (IOException e) {
				// nothing more can be done if closing fails
			}
		}
		
		// The scanned total counts every parsed resource before filtering: a file of ten resources
		// with two matches records ten for this rule number.
		if(pCollectTotalScanned)
		{
				ReportFactory.setTotalScannedResources(pRuleNumber, resources.size());
		}
		for ( ResourceInstance resource : resources ) {
			// A resource is kept only when matchResource returns code 0; any other code drops it.
			DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter );
			if (result.getReturnCode() == 0) {
				filteredResources.add(resource);
			}
		}

		// When nothing matches, the method returns null rather than an empty array, so callers get
		// null on no match.
		return ( filteredResources != null && !filteredResources.isEmpty() ) ? filteredResources.toArray(new ResourceInstance[0]) : null;
	}

	/**
	 * A lookup by id returns null whatever the id and type.
	 */
	@Override
	public ResourceInstance getResource(String pResourceId,String pResourceType) 
			throws InvokerException 
	{
		return null;
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID) throws InvokerException {
		return null;
	}

	public ICommandClient getClient() {
		return null;
	}

	@Override
	public RelationshipInstance[] getMERelationships(String relType,
			String srcType, String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	/**
	 * ME resource queries give an empty array, unlike getResources, which gives null when nothing
	 * matches.
	 */
	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType,
			Set<List<Condition>> pPropertiesToFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
	
	/**
	 * Discovery, removal and access calls do nothing here and return null.
	 */
	@Override
	public DDFResult discover(String ipAddress) throws InvokerException{
		return null;
	}

	@Override
	public DDFResult removeResource(String[] resourceId)
			throws InvokerException {
		return null;
	}

	@Override
	public DDFResult discover(String[] identifiers, String arg)
			throws InvokerException {
		return null;
	}

	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty)
			throws InvokerException {
		return null;
	}

	/**
	 * Progress is reported as zero for any output.
	 */
	@Override
	public int getDiscoverProgress(String stdout) throws InvokerException {
		return 0;
	}

	@Override
	public void deleteDiscoverIDRecord(String stdout)throws InvokerException {
		return;
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException {
		return null;
	}

	/**
	 * Related resources are always an empty array, whatever the relationship type or source
	 * instance.
	 */
	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
