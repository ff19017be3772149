/*
 * Runs three stand-alone queries against four OperatingSystem resources read from a text file, and
 * checks which of them each query reports. The test class is itself the IDSInvoker passed to
 * QueryActionPlan.execute, so resource requests made while a query runs come back through
 * getResources. getResources opens the input file and hands the parsing to the inherited
 * coreGetResources. Each test registers its single query in DDFCache, executes it, generates the
 * text report, and then reads the matched set for query number 1 from ReportFactory. The other
 * invoker methods return null, zero or empty arrays.
 */
package test.ddf;

import com.ibm.ddf.consistency.query.QueryActionPlan;
import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.consistency.reports.ConsistencyQueryTextReport;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Implementing IDSInvoker lets each test pass this as the invoker, so the query engine's resource
 * requests reach getResources below.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class QueryActionPlanTest2 extends ConsistencyTestCase implements IDSInvoker {

	// Resources input for unit tests
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/QueryActionPlanTest/os.out";

	/**
	 * These are the expected GUID, name and type of the first resource. The tests build a
	 * ResourceInstance in the DCM layer from such a triple and check that the reported set
	 * contains it.
	 */
	private static final String QUERY_RESOURCE_GUID_1 = "4B68258DAF9E38F0991CAB6393C99A07";
	private static final String QUERY_RESOURCE_NAME_1 = "os-host1.example";
	private static final String QUERY_RESOURCE_TYPE_1 = "OperatingSystem";
	
	private static final String QUERY_RESOURCE_GUID_2 = "AE9C5D42C67934539A7307A23BCEE5B8";
	private static final String QUERY_RESOURCE_NAME_2 = "os-host2.example";
	private static final String QUERY_RESOURCE_TYPE_2 = "OperatingSystem";
	
	private static final String QUERY_RESOURCE_GUID_3 = "D1C312BAF08C389BAD423B3771A94003";
	private static final String QUERY_RESOURCE_NAME_3 = "os-host3.example";
	private static final String QUERY_RESOURCE_TYPE_3 = "OperatingSystem";
	
	/**
	 * All four types hold the same value, OperatingSystem, which is the only type getResources
	 * accepts. Because of this, tests that pass types 2 or 3 still read the same file.
	 */
	private static final String QUERY_RESOURCE_GUID_4 = "F7B1F0817A6633A0BF12CB8656BA09DB";
	private static final String QUERY_RESOURCE_NAME_4 = "os-host4.example";
	private static final String QUERY_RESOURCE_TYPE_4 = "OperatingSystem";
	

	/*
	 * Case 1-1: IPv4Address not unique
	 */
	public void testStandAloneCheckerTest2_1() throws Exception {
		// Query number 1 is the key later passed to ReportFactory.getQueryResourceSet(1); changing
		// one without the other reads a different set.
		QueryRecord query = new QueryRecord(QUERY_RESOURCE_TYPE_1, 1, "Stand Alone Query Test 2_1", "IPv4Address != UNIQUE");
		// The query is registered in DDFCache as the only entry before execution.
		DDFCache.setQueries(Collections.singletonList(query));

		QueryActionPlan.execute(query, this);
		ConsistencyQueryTextReport report = new ConsistencyQueryTextReport();
		// Report generation runs twice into the same reports directory under
		// DDFConstants.DIRECTORY_PATH_DEFAULT, and the assertions below read the set only after
		// both calls.
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_1, QUERY_RESOURCE_GUID_1,
				QUERY_RESOURCE_TYPE_1, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_2, QUERY_RESOURCE_GUID_2,
				QUERY_RESOURCE_TYPE_2, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_3, QUERY_RESOURCE_GUID_3,
				QUERY_RESOURCE_TYPE_3, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_4, QUERY_RESOURCE_GUID_4,
				QUERY_RESOURCE_TYPE_4, ResourceInstance.ResourceLayer.DCM)));
		// A size of 4 together with the four contains checks means that all four file resources,
		// and nothing else, are reported for a non-unique IPv4Address.
		Assert.assertEquals(4, ReportFactory.getQueryResourceSet(1).size());

	}
	
	/*
	 * Case 1-2: ipv4 array-Contains 1.1.1.1
	 * 
	 */
	public void testStandAloneCheckerTest2_2() throws Exception {
		// QUERY_RESOURCE_TYPE_2 has the same value as type 1, so getResources accepts it.
		QueryRecord query = new QueryRecord(QUERY_RESOURCE_TYPE_2, 1, "Stand Alone Query Test 2_2", "IPv4Address array-contains 1.1.1.1");
		DDFCache.setQueries(Collections.singletonList(query));

		QueryActionPlan.execute(query, this);
		ConsistencyQueryTextReport report = new ConsistencyQueryTextReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

		Assert.assertEquals(0, ReportFactory.getQueryResourceSet(1).size());
		
	}
	
	/*
	 * Case 1-3: ipv4 array-Contains 2001:db8::1
	 * 
	 */
	public void testStandAloneCheckerTest2_3() throws Exception {
		// The IPv6 address is written in full uncompressed form, and exactly resources 1 and 4 are
		// expected to match.
		QueryRecord query = new QueryRecord(QUERY_RESOURCE_TYPE_3, 1, "Stand Alone Query Test 2_3", "IPv4Address array-contains 2001:db8:0:0:0:0:0:1");
		DDFCache.setQueries(Collections.singletonList(query));

		QueryActionPlan.execute(query, this);
		ConsistencyQueryTextReport report = new ConsistencyQueryTextReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_1, QUERY_RESOURCE_GUID_1,
				QUERY_RESOURCE_TYPE_1, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.getQueryResourceSet(1).contains(new ResourceInstance(QUERY_RESOURCE_NAME_4, QUERY_RESOURCE_GUID_4,
				QUERY_RESOURCE_TYPE_4, ResourceInstance.ResourceLayer.DCM)));
		// A size of 2 together with the two contains checks rules out resources 2 and 3.
		Assert.assertEquals(2, ReportFactory.getQueryResourceSet(1).size());		
		
	}

	/*
	 * Reads the OperatingSystem resources from the test input file; any other
	 * resource type is rejected.
	 */
	@Override
	public ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleNumber, String resourceType, FilterRecord filter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		FileInputStream stream = null;
		// Only the value OperatingSystem opens the file. Since all four query types share that
		// value, every test in this class takes this branch, and any other type raises
		// InvokerException.
		if (QUERY_RESOURCE_TYPE_1.equals(resourceType)) {
			try {
				stream = new FileInputStream(RSAP_RESOURCES);
			} catch (FileNotFoundException e) {
				// A missing input file is wrapped in InvokerException with the original cause, so
				// the failure message names the path.
				throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***", e);
			}
		} else {
			throw new InvokerException("*** Standalone Tester: Illegal value for resource type: " + resourceType + "***");
		}
		InputStreamReader isr = new InputStreamReader(stream);
		BufferedReader reader = new BufferedReader(isr);
		// The reader and the incoming arguments go unchanged to the inherited coreGetResources,
		// and the two nulls fill its other two parameters.
		return coreGetResources(reader, null, null, pCollectTotalScanned, pRuleNumber, resourceType, filter,
				propertiesToRetrieve);
	}

	/**
	 * Returns an empty array, so relationship lookups get no relationships rather than null.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	/**
	 * Returns null for any id and type.
	 */
	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType) throws InvokerException {
		// skeletal method
		return null;
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID) throws InvokerException {
		// skeletal method
		return null;
	}

	public ICommandClient getClient() {
		// skeletal method
		return null;
	}

	@Override
	public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException {
		// skeletal method
		return new RelationshipInstance[0];
	}

	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType,
			Set<List<Condition>> pPropertiesToFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		// skeletal method
		return new ResourceInstance[0];
	}

	/**
	 * The discovery, removal, access and progress methods from here down return null or 0 and do
	 * nothing else.
	 */
	@Override
	public DDFResult discover(String ipAddress) throws InvokerException {
		return null;
	}

	@Override
	public DDFResult removeResource(String[] resourceId) throws InvokerException {
		return null;
	}

	@Override
	public DDFResult discover(String[] identifiers, String arg) throws InvokerException {
		return null;
	}

	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
		return null;
	}

	@Override
	public int getDiscoverProgress(String stdout) throws InvokerException {
		return 0;
	}

	@Override
	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {
		
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username, String password) throws InvokerException {
		return null;
	}

	/**
	 * Returns null, not an empty array, unlike getRelationships above.
	 */
	@Override
	public ResourceInstance[] getRelatedResources(String associationType, ResourceInstance instance, String resultClass,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return null;
	}
	

}
