/*
 * Runs a DCM-to-DCM consistency rule against data read from text files, then checks that six
 * Server instances make up its report. testDCMDCMRules6 wraps this object in a DCMRetreive,
 * registers it with DDFCache, and executes a rule that pairs Server with OperatingSystem through
 * runsOn. getResources parses the resource files with DSCLIParser and keeps only instances that
 * pass matchResource. getRelationships always parses the runsOn file. The assertions query
 * ReportFactory by the rule id, and the other invoker methods return null, zero or empty arrays.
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
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Test DCM to DCM rule execution with a relationship between two resource types.
 * Server resources are related through runsOn to OperatingSystem resources, which are
 * verified by OS.CommunicationState and OS.AccessState; the invoker methods of this
 * class serve the resources and relationships from the test data files.
 *
 * The testcase expects 6 resource instances in the report.
 */
public class DCMToDCMACtionPlanTest6 extends ConsistencyTestCase implements IDSInvoker {

	
	/*
	 * OperatingSystem resources
	 */
	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/test6/os.out";
	
	/*
	 * runsOn relationships
	 */
	private static final String OS_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test6/rel_os_srv.out";
	
	/*
	 * Server resources
	 */
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test6/srv.out";
	
	/*
	 * resources expected in the report
	 */
	private static final String FAILED_RESOURCE_SERVER_GUID1 = "8455AA2B00093E0080F9552F78F003F0";
	/**
	 * Only Server instances are expected in the report, not the OperatingSystem instances that the
	 * verifier checks.
	 */
	private static final String FAILED_RESOURCE_SERVER_NAME1 = "IBM 8853L5G -[UUID:EA24EAC7231341678A900549AE10E795]-";
	private static final String FAILED_RESOURCE_SERVER_TYPE1 = "Server";
	
	private static final String FAILED_RESOURCE_SERVER_GUID2 = "37FA9D239B1C3410BB0767B318BA1643";
	private static final String FAILED_RESOURCE_SERVER_NAME2 = "IBM 9117MMA 06DB301 8";
	private static final String FAILED_RESOURCE_SERVER_TYPE2 = "Server";
	
	private static final String FAILED_RESOURCE_SERVER_GUID3 = "BC67A9B9E1813D5C8FB9B01F27871DB0";
	private static final String FAILED_RESOURCE_SERVER_NAME3 = "IBM 911051A 06AB0EF 1";
	private static final String FAILED_RESOURCE_SERVER_TYPE3 = "Server";
	
	private static final String FAILED_RESOURCE_SERVER_GUID4 = "0116415482933B76845FFB42B5B47742";
	private static final String FAILED_RESOURCE_SERVER_NAME4 = "IBM 9115505 100928A 1";
	private static final String FAILED_RESOURCE_SERVER_TYPE4 = "Server";
	
	private static final String FAILED_RESOURCE_SERVER_GUID5 = "B1B2A6DA12B83983B94BCFFFBEEF1AF3";
	private static final String FAILED_RESOURCE_SERVER_NAME5 = "IBM 9117MMA 06DB301 7";
	private static final String FAILED_RESOURCE_SERVER_TYPE5 = "Server";
	
	private static final String FAILED_RESOURCE_SERVER_GUID6 = "8A8CD7CEEF233CA7A379A55EA16A30A8";
	private static final String FAILED_RESOURCE_SERVER_NAME6 = "IBM 9117MMA 06688C4 11";
	private static final String FAILED_RESOURCE_SERVER_TYPE6 = "Server";

	/**
	 * set DCMRetreive and execute rule for DCMToDCMTest6
	 * 
	 * Then validate that the expected resources are in the rule's report
	 * @throws Exception 
	 */
	public void testDCMDCMRules6() throws Exception {
		// Registering must come before execute, because the DCMRetreive passed here wraps this
		// object and is how the rule can reach the test files.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		RuleRecord rule = createDcmToDcmRuleRecrod();
		// The results are kept under the rule's id, which the assertions below pass to
		// ReportFactory.
		rule.execute(null);
		
		// Each check builds a new ResourceInstance from the expected values, so the report lookup
		// can only succeed by matching those values, not by object identity.
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_SERVER_NAME1, FAILED_RESOURCE_SERVER_GUID1,FAILED_RESOURCE_SERVER_TYPE1, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_SERVER_NAME2, FAILED_RESOURCE_SERVER_GUID2,FAILED_RESOURCE_SERVER_TYPE2, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_SERVER_NAME3, FAILED_RESOURCE_SERVER_GUID3,FAILED_RESOURCE_SERVER_TYPE3, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_SERVER_NAME4, FAILED_RESOURCE_SERVER_GUID4,FAILED_RESOURCE_SERVER_TYPE4, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_SERVER_NAME5, FAILED_RESOURCE_SERVER_GUID5,FAILED_RESOURCE_SERVER_TYPE5, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue( ReportFactory.isRuleContainingResourceInstance(rule.getId(),new ResourceInstance(FAILED_RESOURCE_SERVER_NAME6, FAILED_RESOURCE_SERVER_GUID6,FAILED_RESOURCE_SERVER_TYPE6, ResourceInstance.ResourceLayer.DCM)));
    	// The count makes the six lookups exhaustive: one extra reported instance fails the test
    	// even when all expected ones are present.
    	Assert.assertTrue( ReportFactory.getRuleResourceInstanceNumber(rule.getId().intValue())==6);
		
	}

	/**
	 * Create a consistency rule:
	 * 1. Record 1: Server resources.
	 * 2. Relationship: runsOn from record 2 to record 1, count greater than -1.
	 * 3. Record 2: OperatingSystem resources verified by CommunicationState and AccessState.
	 *    
	 * @return RuleRecord the new consistency rule
	 */
	private RuleRecord createDcmToDcmRuleRecrod() {
		
		// Id 1 is the key the assertions later pass to ReportFactory; record slots 1 and 2 are
		// filled below.
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 6);
		rule.setId(1);
		
		/*
		 * Srv ---> type 1
		 */
		rule.setRecord(1,new ResourceRecord("Server", null, null));

		/*
		 * RunOn  <--- type 2
		 */
		rule.setRelationshipRecord(new RelationshipRecord(
				"runsOn",RelationshipRecord.ResourceTypeKey.ResourceType_2,
				RelationshipRecord.ResourceTypeKey.ResourceType_1,
				-1,RelationshipRecord.OperatorType.GREATER_THAN));
		

		// Record 2 has no filter but a verifier set. The relationship above runs from
		// ResourceType_2 to ResourceType_1, that is from OperatingSystem to Server, against the
		// record order. Its rule "greater than -1" is already met by a count of 0.
		rule.setRecord(2,new ResourceRecord("OperatingSystem", null,getResource2VerifierProperties()));
		
		return rule;
	}

	/**
	 * For test6, OS verifier is composed of two properties:
	 * 1. CommunicationState = 2
	 * 2. AccessState = Unlocked
	 * @return the verifier property sets
	 */
	private Set<List<ResourceProperty>> getResource2VerifierProperties() {
		// Both conditions share one list, which becomes the single entry of the returned set.
		List<ResourceProperty>props = new ArrayList<ResourceProperty>();
		Set<List<ResourceProperty>>set = new HashSet<List<ResourceProperty>>();
		try {
			// CommunicationState is given as an int value, while AccessState is given as a string.
			props.add(new ResourceProperty("CommunicationState", 2, 10));
			props.add(new ResourceProperty("AccessState", "Unlocked", 1));
			set.add(props);
		} catch (Exception e) {
			// The list is added to the set only after both properties are built, so any exception
			// leaves the returned set empty.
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
		// relType, srcType and trgType are all ignored: every request is answered from the runsOn
		// file.
		try {
			fis = new FileInputStream(OS_SRV_RELATIONSHIPS);
		}catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + OS_SRV_RELATIONSHIPS + " ***",e);
		}
		isr = new InputStreamReader(fis);
		dis = new BufferedReader(isr);
		List<RelationshipInstance> relationships;
		try {
			relationships = DSCLIParser.parseRelationships(dis);
		} finally {
			// It is called in the finally block, so it runs whether or not parsing throws.
			closeQuietly(dis);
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
		// Only OperatingSystem and Server map to files and any other type throws; the bool and
		// number arguments are not used.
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

		}else {
			throw new InvokerException("*** Test6: Illegal value for resource type: " +resourceType+ "***");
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
			closeQuietly(dis);
		}
		// Only instances for which matchResource returns code 0 are kept, so the invoker hands
		// back what a filtered query would.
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
	public DDFResult removeResource(String[] resourceId) throws InvokerException {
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
