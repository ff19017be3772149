/*
 * Checks that a DCM-to-DCM rule reports the expected servers when its data comes from fixed CLI
 * output files instead of a live source. The test object is also the invoker. It wraps itself in a
 * DCMRetreive and puts that in DDFCache, installs a one-rule list, executes the rule, writes text
 * and HTML reports, and then asserts which Server instances the report holds for the rule.
 * getResources and getRelationships open files relative to the working directory and parse them
 * with DSCLIParser, and getResources also filters the parsed resources by property; the other
 * invoker methods return empty arrays, null or zero, or do nothing.
 */
package test.ddf;

import com.ibm.ddf.consistency.ConsistencyRuleHTMLReport;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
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
import com.ibm.ddf.utils.DDFConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class DCMToDCMOnlyOnceActionPlanTest9 extends ConsistencyTestCase implements IDSInvoker {

	/**
	 * Paths are relative to the process working directory, so the test must run from a directory
	 * that contains TestPackage; getResources picks this file or SERVER_RESOURCES by the requested
	 * type.
	 */
	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/test9/os.out";
	/**
	 * getRelationships reads this one file on every call, whatever relationship or resource types
	 * are asked for.
	 */
	private static final String OS_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test9/rel_os_srv.out";
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test9/srv.out";
	//server 1
	private static final String FAILED_RESOURCE_SERVER_GUID1 = "8455AA2B00093E0080F9552F78F003F0";
	/**
	 * Each name, GUID and type triple below becomes a DCM-layer ResourceInstance that must appear
	 * in the rule's report; there is no server 4, and the count check at the end expects exactly
	 * five.
	 */
	private static final String FAILED_RESOURCE_SERVER_NAME1 = "IBM 8853L5G -[UUID:EA24EAC7231341678A900549AE10E795]-";
	private static final String FAILED_RESOURCE_SERVER_TYPE1 = "Server";
	//server 2
	private static final String FAILED_RESOURCE_SERVER_GUID2 = "37FA9D239B1C3410BB0767B318BA1643";
	private static final String FAILED_RESOURCE_SERVER_NAME2 = "IBM 9117MMA 06DB301 8";
	private static final String FAILED_RESOURCE_SERVER_TYPE2 = "Server";
	//server 3
	private static final String FAILED_RESOURCE_SERVER_GUID3 = "BC67A9B9E1813D5C8FB9B01F27871DB0";
	private static final String FAILED_RESOURCE_SERVER_NAME3 = "IBM 911051A 06AB0EF 1";
	private static final String FAILED_RESOURCE_SERVER_TYPE3 = "Server";
	//server 5
	private static final String FAILED_RESOURCE_SERVER_GUID5 = "B1B2A6DA12B83983B94BCFFFBEEF1AF3";
	private static final String FAILED_RESOURCE_SERVER_NAME5 = "IBM 9117MMA 06DB301 7";
	private static final String FAILED_RESOURCE_SERVER_TYPE5 = "Server";
	//server 6
	private static final String FAILED_RESOURCE_SERVER_GUID6 = "8A8CD7CEEF233CA7A379A55EA16A30A8";
	private static final String FAILED_RESOURCE_SERVER_NAME6 = "IBM 9117MMA 06688C4 11";
	private static final String FAILED_RESOURCE_SERVER_TYPE6 = "Server";

	/**
	 * The retriever and the rule list go into DDFCache before execute runs; the report checks then
	 * read results keyed by the rule id set in createDcmToDcmRuleRecrod.
	 */
	public void testDCMDCMRules9() throws Exception {
		// Wrapping this object means the rule's DCM queries come back to getResources and
		// getRelationships below rather than to an external system.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		List<RuleRecord> list = new ArrayList<RuleRecord>();
		list.add(createDcmToDcmRuleRecrod());
		DDFCache.setRules(list);
		// The same list object that was given to DDFCache is read here, so get(0) is the rule
		// installed in the cache.
		list.get(0).execute(null);
		
		// Both reports are written under the default directory plus "reports" after the rule has
		// run; nothing below checks their content, but a failure to write them would throw and
		// fail the test.
		ConsistencyReport rep1 = new ConsistencyRuleTextReport();
		rep1.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT+ File.separator + "reports");

		ConsistencyReport rep2 = new ConsistencyRuleHTMLReport();
		rep2.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT+ File.separator + "reports");
		
		// Each check builds a fresh ResourceInstance in the DCM layer and asks ReportFactory
		// whether the rule with id 1 recorded it.
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(
                list.get(0).getId(), new ResourceInstance(
                		FAILED_RESOURCE_SERVER_NAME1, FAILED_RESOURCE_SERVER_GUID1, FAILED_RESOURCE_SERVER_TYPE1, ResourceInstance.ResourceLayer.DCM) ));
		
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(
				list.get(0).getId(), new ResourceInstance(
                		FAILED_RESOURCE_SERVER_NAME2, FAILED_RESOURCE_SERVER_GUID2, FAILED_RESOURCE_SERVER_TYPE2, ResourceInstance.ResourceLayer.DCM) ));
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(
				list.get(0).getId(), new ResourceInstance(
                		FAILED_RESOURCE_SERVER_NAME3, FAILED_RESOURCE_SERVER_GUID3, FAILED_RESOURCE_SERVER_TYPE3, ResourceInstance.ResourceLayer.DCM) ));
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(
				list.get(0).getId(), new ResourceInstance(
                		FAILED_RESOURCE_SERVER_NAME5, FAILED_RESOURCE_SERVER_GUID5, FAILED_RESOURCE_SERVER_TYPE5, ResourceInstance.ResourceLayer.DCM) ));
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(
				list.get(0).getId(), new ResourceInstance(
                		FAILED_RESOURCE_SERVER_NAME6, FAILED_RESOURCE_SERVER_GUID6, FAILED_RESOURCE_SERVER_TYPE6, ResourceInstance.ResourceLayer.DCM) ));
		// With the five membership checks above, a count of exactly 5 means no other instance may
		// be recorded against the rule.
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId())==5);
	}

	/**
	 * Rule type DCM_DCM with number 9 and id 1; the id is what the report lookups in the test use.
	 */
	private RuleRecord createDcmToDcmRuleRecrod() {
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 9);
		rule.setDescription("Unit Test 9");
		rule.setId(1);
		// add server resource with properties
		rule.setRecord(1, new ResourceRecord("Server", getResource1VerifierProperties(), null));

		// Arguments as given: relationship name runsOn, ResourceType_2 then ResourceType_1 as the
		// key pair, the count 2 and the EQUALS operator.
		RelationshipRecord relRecord = 
                    new RelationshipRecord(
                        "runsOn", 
                        RelationshipRecord.ResourceTypeKey.ResourceType_2,
                        RelationshipRecord.ResourceTypeKey.ResourceType_1,
                        2,
                        RelationshipRecord.OperatorType.EQUALS);
		rule.setRelationshipRecord(relRecord);

		// add operating system resource with properties
		rule.setRecord(2, new ResourceRecord("OperatingSystem", null, getResource1VerifierProperties()));

		return rule;
	}

	/*
	 * verifier properties: AccessState equals Unlocked
	 */
	private Set<List<ResourceProperty>> getResource1VerifierProperties() {
		// The result is a set with one list that holds a single AccessState property; if building
		// the property throws, the exception is printed and an empty set is returned.
		List<ResourceProperty> props = new ArrayList<ResourceProperty>();
		Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
		try {
			props.add(new ResourceProperty("AccessState", "Unlocked",
					1));
			set.add(props);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return set;
	}

	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			Set<List<ResourceProperty>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		// This test has no ME data, so ME queries always get an empty array.
		return new ResourceInstance[0];
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID)
			throws InvokerException {
		return null;
	}

	/**
	 * Only OperatingSystem and Server are accepted, and any other type throws InvokerException;
	 * the file is parsed and then filtered against propertiesToFilter.
	 */
	@Override
	public ResourceInstance[] getResources(boolean bool, int number, String resourceType, Set<List<ResourceProperty>> propertiesToFilter, ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		FileInputStream fis = null;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		
		if ("OperatingSystem".equals(resourceType)) {
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  "
						+ OPERATINGSYSTEM_RESOURCES + " ***" , e);
			}
		} else if ("Server".equals(resourceType)) {
			try {
				fis = new FileInputStream(SERVER_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  "
						+ SERVER_RESOURCES + " ***" , e);
			}
		} else {
			throw new InvokerException("*** Test6: Illegal value for resource type: " + resourceType + "***" );
		}
		
		// The property ids taken from the filter and the retrieve list tell the parser which
		// properties to keep on each resource.
		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);
		
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<ResourceInstance> resources;
		try {
			resources = DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
		} finally {
			// The reader is closed in finally so the file is released even when parsing throws;
			// closing the BufferedReader also closes the wrapped FileInputStream.
			closeQuietly(reader);
		}

		for (ResourceInstance resource : resources) {
			DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);
			// Only a return code of 0 counts as a match; resources with any other code are
			// dropped.
			if(result.getReturnCode() == 0){
				filteredResources.add(resource);
			}
		}

		// When nothing matches, the method returns null rather than an empty array;
		// filteredResources is never null here.
		return ((filteredResources != null) && (!filteredResources.isEmpty())) ? filteredResources.toArray(new ResourceInstance[0]) : null;
	}

	@Override
	public RelationshipInstance[] getRelationships(String relType,
			String srcType, String trgType) throws InvokerException {
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(OS_SRV_RELATIONSHIPS);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  "
					+ OS_SRV_RELATIONSHIPS + " ***" , e);
		}
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<RelationshipInstance> relationships;
		try {
			relationships = DSCLIParser.parseRelationships(reader);
		} finally {
			closeQuietly(reader);
		}
		// Returns null when the parser gives null or an empty list, otherwise the parsed
		// relationships as an array.
		return (relationships != null && !relationships.isEmpty()) ?
				relationships.toArray(new RelationshipInstance[0]) : null;
	}

	@Override
	public ResourceInstance getResource(String pResourceId,
			String pResourceType) throws InvokerException {
		return null;
	}

	@Override
	public RelationshipInstance[] getMERelationships(String pRelType, String pSrcResourceType, String pTrgResourceType) throws InvokerException {
		return new RelationshipInstance[0];
	}
	
	@Override
	public DDFResult discover(String ipAddress) throws InvokerException{
		return null;
	}
	
	@Override
	public DDFResult removeResource(String[] resourceId) throws InvokerException{
		return null;
	}

	public ICommandClient getClient() {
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
	 * Does nothing; there are no discovery records in this test.
	 */
	@Override
	public void deleteDiscoverIDRecord(String bridge)
			throws InvokerException {
		
	}
	@Override
	public int getDiscoverProgress(String bridge) throws InvokerException {
		return 0;
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username, String password) throws InvokerException {
		return null;
	}

}
