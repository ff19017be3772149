/*
 * Runs a DCM-to-DCM consistency rule against data read from text files, then checks the rule's
 * report. testDCMDCMRules51 wraps this object in a DCMRetreive, registers it with DDFCache, builds
 * a two-record rule linked by runsOn, and executes it. getResources and getRelationships answer
 * lookups by parsing the files named by the constants with DSCLIParser, and getResources also
 * drops resources that fail matchResource. The assertions query ReportFactory by the rule id. The
 * remaining invoker methods return null, zero or empty arrays.
 */
package test.ddf;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.DDFResult_Validation;
import com.ibm.ddf.consistency.rule.RelationshipRecord;
import com.ibm.ddf.consistency.rule.ResourceRecord;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIParser;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Test DCM to DCM rule execution with a relationship between two resource types.
 * OperatingSystem resources filtered by AccessState are related to Server resources
 * through runsOn; the invoker methods of this class serve the resources and
 * relationships from the test data files.
 *
 * The testcase expects 3 resource instances in the report.
 */
public class DCMToDCMACtionPlanTest51 extends ConsistencyTestCase implements IDSInvoker {
	
	/*
	 * OperatingSystem resources
	 */
	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/test51/os.out";
	
	/*
	 * runsOn relationships
	 */
	private static final String OS_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test51/rel_os_srv.out";
	
	/*
	 * Server and RemoteServiceAccessPoint resources, accessedVia relationships
	 */
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test51/srv.out";
	/**
	 * Read only when getResources is asked for RemoteServiceAccessPoint, or getRelationships for
	 * accessedVia; the rule built in this class names neither.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test51/rsap.out";
	private static final String OS_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test51/rel_os_rsap.out";
	
	/*
	 * resources expected in the report
	 */
	private static final String FAILED_RESOURCE_GUID_TEST51_1 = "3AC888153E303708A6321F93D24D136D";
	/**
	 * Name, GUID and type together form the ResourceInstance each assertion looks for; all three
	 * expected entries are OperatingSystem instances at the DCM layer.
	 */
	private static final String FAILED_RESOURCE_NAME_TEST51_1 = "host-a.example";
	private static final String FAILED_RESOURCE_TYPE_TEST51_1 = "OperatingSystem";

	private static final String FAILED_RESOURCE_GUID_TEST51_2 = "75988877E066380980FFA36FEFC93232";
	private static final String FAILED_RESOURCE_NAME_TEST51_2 = "host-b.example";
	private static final String FAILED_RESOURCE_TYPE_TEST51_2 = "OperatingSystem";

	private static final String FAILED_RESOURCE_GUID_TEST51_3 = "3F3A9405FCB9365981D60EC6C7F510DC";
	private static final String FAILED_RESOURCE_NAME_TEST51_3 = "203.0.113.254";
	private static final String FAILED_RESOURCE_TYPE_TEST51_3 = "OperatingSystem";

	/**
	 * set DCMRetreive and execute rule for DCMToDCMTest51
	 * 
	 * Then validate that the expected resources are in the rule's report
	 * @throws Exception 
	 */
	public void testDCMDCMRules51() throws Exception {
		// Registering must come before execute, because the DCMRetreive passed here wraps this
		// object and is how the rule can reach the test files.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		RuleRecord rule = createDcmToDcmRuleRecrod();
		// The results are kept under the rule's id, which the assertions below pass to
		// ReportFactory.
		rule.execute(null);
		
		// Each check builds a new ResourceInstance from the expected values, so the report lookup
		// can only succeed by matching those values, not by object identity.
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_NAME_TEST51_1, FAILED_RESOURCE_GUID_TEST51_1,FAILED_RESOURCE_TYPE_TEST51_1, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_NAME_TEST51_2, FAILED_RESOURCE_GUID_TEST51_2,FAILED_RESOURCE_TYPE_TEST51_2, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_NAME_TEST51_3, FAILED_RESOURCE_GUID_TEST51_3,FAILED_RESOURCE_TYPE_TEST51_3, ResourceInstance.ResourceLayer.DCM)));
    	// The count makes the three lookups exhaustive: one extra reported instance fails the test
    	// even when all expected ones are present.
    	Assert.assertTrue( ReportFactory.getRuleResourceInstanceNumber(rule.getId().intValue())==3);
		
	}

	/**
	 * Create a consistency rule:
	 * 1. Record 1: OperatingSystem resources filtered by AccessState = Unlocked.
	 * 2. Relationship: runsOn from record 1 to record 2, count greater than 0.
	 * 3. Record 2: Server resources.
	 *    
	 * @return RuleRecord the new consistency rule
	 */
	private RuleRecord createDcmToDcmRuleRecrod() {
		// Id 1 is the key the assertions later pass to ReportFactory.
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 4);
		rule.setId(1);
		/*
		 * Type 1---> OperatingSystem 
		 */
		rule.setRecord(1,new ResourceRecord("OperatingSystem", getResource1FilterProperties(), null));

		/*
		 * Srv  <--- type 2
		 */
		rule.setRelationshipRecord(new RelationshipRecord(
				"runsOn",
				RelationshipRecord.ResourceTypeKey.ResourceType_1,
				RelationshipRecord.ResourceTypeKey.ResourceType_2, 0,RelationshipRecord.OperatorType.GREATER_THAN));
		// Record 2 is Server with no filter. The runsOn relationship above goes from
		// ResourceType_1 (OperatingSystem) to ResourceType_2 (Server) and needs a count greater
		// than 0.
		rule.setRecord(2,new ResourceRecord("Server"));
		
		return rule;
	}

	/**
	 * Create the filter list with property: AccessState = Unlocked
	 * @return the filter property sets
	 */
	private Set<List<ResourceProperty>> getResource1FilterProperties() {
		// The one condition sits in a list that is wrapped in a set, the shape ResourceRecord
		// takes for its filter.
		List<ResourceProperty>props = new ArrayList<ResourceProperty>();
		Set<List<ResourceProperty>>set = new HashSet<List<ResourceProperty>>();
		try {
			
			props.add(new ResourceProperty("AccessState", "Unlocked", 1));
			set.add(props);
		} catch (ResourceException e) {
			// If the property cannot be built, the error is only printed and an empty set is
			// returned, so record 1 gets an empty filter set.
			e.printStackTrace();
		}
		return set;
	}

	@SuppressWarnings("unchecked")
	public RelationshipInstance[] getRelationships(String relType,
			String srcType, String trgType) throws InvokerException {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader dis = null;
		// The relationship type alone picks the data file; srcType and trgType are ignored, and
		// any other type throws InvokerException.
		if("runsOn".equals(relType)) {
			try {
				fis = new FileInputStream(OS_SRV_RELATIONSHIPS);
			}catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + OS_SRV_RELATIONSHIPS + " ***",e);
			}
		}else if("accessedVia".equals(relType)) {
			try {
				fis = new FileInputStream(OS_RSAP_RELATIONSHIPS);
			}catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + OS_RSAP_RELATIONSHIPS + " ***",e);
			}
			
		}else {
			throw new InvokerException("*** Test5: Illegal value for rel type type: " +relType+ "***");
		}
		// Closing the BufferedReader in the finally block also closes the reader and file stream
		// it wraps, and it runs even if parsing throws.
		isr = new InputStreamReader(fis);
		dis = new BufferedReader(isr);
		List<RelationshipInstance> relationships;
		try {
			relationships = DSCLIParser.parseRelationships(dis);
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A null or empty parse result comes back as null, not as an empty array.
		return relationships != null && !relationships.isEmpty() ? relationships.toArray(new RelationshipInstance[0]) : null;
	}

	@SuppressWarnings("unchecked")
	public ResourceInstance[] getResources(boolean bool, int number, String resourceType,
			Set<List<ResourceProperty>> propertiesToFilter,
			ResourceProperty[] propertiesToRetrieve)
			throws InvokerException {
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader dis = null;
		// Three resource types map to files and any other throws; the bool and number arguments
		// are not used.
		if("OperatingSystem".equals(resourceType)) {
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
			}catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES + " ***",e);
			}
		}else if("Server".equals(resourceType)) {
			try {
				fis = new FileInputStream(SERVER_RESOURCES);
			}catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + SERVER_RESOURCES + " ***",e);
			}
		}else if("RemoteServiceAccessPoint".equals(resourceType)) {
			try {
				fis = new FileInputStream(RSAP_RESOURCES);
			}catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***",e);
			}
		}else {
			throw new InvokerException("*** Test5: Illegal value for resource type: " +resourceType+ "***");
		}
		// The ids are built from both the filter sets and the retrieve list, then handed to the
		// parser.
		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);
		isr = new InputStreamReader(fis);
		dis = new BufferedReader(isr);
		List<ResourceInstance> resources;
		try {
			resources = DSCLIParser.parseResources(dis, propIds,ResourceInstance.ResourceLayer.DCM);
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Filtering happens here, after parsing: only instances for which matchResource returns
		// code 0 are kept, so the invoker hands back what a filtered query would.
		for(ResourceInstance ri : resources) {
			DDFResult_Validation result = RuleUtils.matchResource(ri, propertiesToFilter);
			if(result.getReturnCode() ==  0) {
				filteredResources.add(ri);				
			}
		}
		// When nothing matches the result is null, not an empty array, as in getRelationships.
		return filteredResources != null && !filteredResources.isEmpty() ? filteredResources.toArray(new ResourceInstance[0]) : null;
	}
	/**
	 * The remaining IDSInvoker methods do no work: the ME lookups return empty arrays, and the
	 * others return null, 0 or nothing.
	 */
	public ResourceInstance getResource(String pResourceId,String pResourceType) throws InvokerException {
		return null;
	}
	public ResourceInstance getMEResource(String pResourceType,long pOID) throws InvokerException {
		return null;
	}
	public ICommandClient getClient() {
		return null;
	}
	public RelationshipInstance[] getMERelationships(String relType,String srcType,String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,int pRuleNumber,String pResourceType,Set<List<ResourceProperty>> pPropertiesToFilter,ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
	public DDFResult discover(String ipAddress) throws InvokerException {
		return null;
	}
	public DDFResult removeResource(String[] resourceIds) throws InvokerException {
		return null;
	}
	public DDFResult discover(String[] identifiers,String arg) throws InvokerException {
		return null;
	}
	public DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
		return null;
	}
	public int getDiscoverProgress(String stdout) throws InvokerException {
		return 0;
	}
	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {
	}
	public DDFResult accesssystem(String ipAddress, String username, String password) throws InvokerException {
		return null;
	}
}
