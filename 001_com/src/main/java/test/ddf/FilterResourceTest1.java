/*
 * Executes one DCM-to-DCM rule whose Server side is filtered only on its own properties, Virtual =
 * true and PlatformManagerType = DPSM. It then checks that three named Servers appear in the
 * rule's report. The test registers itself as the IDSInvoker through DCMRetreive and DDFCache,
 * caches the single rule and runs it. Afterwards it writes text and HTML reports and queries
 * ReportFactory. getResources serves only Server and RemoteServiceAccesspoint data, and
 * getRelationships serves only "accessedVia".
 */
package test.ddf;

import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.ConsistencyRuleHTMLReport;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RelationshipRecord;
import com.ibm.ddf.consistency.rule.ResourceRecord;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.DCMRetreive;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Test Base Resource Filter Test
 * 
 * The Server resources are filtered by
 * Virtual = true And PlatformManagerType = DPSM
 */

@Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n\n")
public class FilterResourceTest1 extends ConsistencyTestCase implements IDSInvoker {
	/**
	 * Relative data file paths, resolved against the working directory each time a stream is
	 * opened.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_res_filter1/rsap.out";	
	private static final String SRV_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_res_filter1/rel_srv_rsap.out";
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test_res_filter1/srv.out";

	/**
	 * Name, GUID and type for each of the three Server instances the report must contain; each
	 * triple becomes a ResourceInstance at the DCM layer in the assertions.
	 */
	private static final String FAILED_RESOURCE_GUID1 = "1CCEC6C380A43E6CAD82F133607F78E1";
	private static final String FAILED_RESOURCE_NAME1 = "1*7895-22X*103013B";
	private static final String FAILED_RESOURCE_TYPE1 = "Server";
	private static final String FAILED_RESOURCE_GUID2 = "653FF145049A392E8E3A6C3C64B16AC9";
	private static final String FAILED_RESOURCE_NAME2 = "3*7895-22X*103013B";
	private static final String FAILED_RESOURCE_TYPE2 = "Server";
	private static final String FAILED_RESOURCE_GUID3 = "6C2274BF03443902B3147BFAED38A8B9";
	private static final String FAILED_RESOURCE_NAME3 = "2*7895-22X*103013B";
	private static final String FAILED_RESOURCE_TYPE3 = "Server";
	
	/**
	 * Same sequence as the other filter tests: register the invoker, cache the rule, execute it,
	 * write both reports, then assert.
	 */
	public void testDCMToDCMFilterTest() throws Exception {
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		
		List<RuleRecord> list = new ArrayList<RuleRecord>();
		list.add(createRule());
		DDFCache.setRules(list);
		list.get(0).execute(null);
		
		ConsistencyReport report= new ConsistencyRuleTextReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT+File.separator+"reports");
		report= new ConsistencyRuleHTMLReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT+File.separator+"reports");	

		// isRuleContainingResourceInstance is given the boxed rule id directly, while the count
		// queries below unbox it with intValue().
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(),new ResourceInstance(FAILED_RESOURCE_NAME1,FAILED_RESOURCE_GUID1, FAILED_RESOURCE_TYPE1, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(),new ResourceInstance(FAILED_RESOURCE_NAME2,FAILED_RESOURCE_GUID2, FAILED_RESOURCE_TYPE2, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(),new ResourceInstance(FAILED_RESOURCE_NAME3,FAILED_RESOURCE_GUID3, FAILED_RESOURCE_TYPE3, ResourceInstance.ResourceLayer.DCM)));

		// Three scanned resources and three reported instances, so the report holds exactly the
		// three Servers checked above and no others.
		Assert.assertTrue(ReportFactory.getTotalScannedResources(list.get(0).getId().intValue())==3);
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId().intValue())==3);
	}
	
	/**
	 * Slot 1 is a Server record whose second argument is the property condition set, with a null
	 * third argument; slot 2 is an unfiltered access point record with two empty sets.
	 */
	private RuleRecord createRule() throws Exception{
		
		RuleRecord rule = new RuleRecord(com.ibm.ddf.consistency.rule.RuleRecord.RuleType.DCM_DCM, 1);
		rule.setDescription("FilterResourceTest1");
		ResourceRecord resource = new ResourceRecord("Server",buildServerFilter(), null,1);
		rule.setRecord(1,resource);
		// Rule-level "accessedVia" relationship from ResourceType_1 to ResourceType_2, with 0 and
		// GREATER_THAN as its comparison.
		rule.setRelationshipRecord(new RelationshipRecord("accessedVia",RelationshipRecord.ResourceTypeKey.ResourceType_1,
				RelationshipRecord.ResourceTypeKey.ResourceType_2,0,RelationshipRecord.OperatorType.GREATER_THAN));
		rule.setRecord(2,new ResourceRecord("RemoteServiceAccesspoint",new HashSet<List<Condition>> (), new HashSet<List<Condition>>()));
		
		return rule;
	}
	
	/**
	 * Both conditions go into a single inner list, which matches the "And" in the class
	 * description; the returned set holds only that one list. Condition construction exceptions
	 * propagate to the caller instead of being caught.
	 */
	private Set<List<Condition>> buildServerFilter() throws Exception{
		List<Condition> prop = new ArrayList<Condition>();
		Set<List<Condition>> propOrSet = new HashSet<List<Condition>>();

		//condition 1
		prop.add( new Condition(new ResourceProperty("Virtual", true,ResourceProperty.BOOLEAN)));
		prop.add( new Condition(new ResourceProperty("PlatformManagerType", "DPSM",ResourceProperty.STRING)));
		propOrSet.add(prop);
		return propOrSet;
	}
	
	/**
	 * Returns null; no data file backs this lookup.
	 */
	@Override
	public ResourceInstance[] getRelatedResources(String associationType,
			ResourceInstance instance, String resultClass, ResourceProperty[] pPropertiesToRetrieve)
					throws InvokerException {
		return null;
	}

	/**
	 * Only "accessedVia" has a data file; any other name throws an InvokerException, and a null
	 * relType throws a NullPointerException from equals.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType)     throws InvokerException {

		FileInputStream inputStream = null;

		if (relType.equals("accessedVia"))
		{
			try {
				inputStream = new FileInputStream(SRV_RSAP_RELATIONSHIPS);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + SRV_RSAP_RELATIONSHIPS + " ***", e);
			}
		}
		else { 
			throw new InvokerException("*** Illegal value for resource type: " + relType + "***");
		}

		// The reader uses the platform default charset, and coreGetRelationships receives the
		// reader together with the type names it was asked for.
		InputStreamReader isr = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(isr);

		return coreGetRelationships(br, relType, srcType, trgType);
	}
	
	/**
	 * Picks the resource file by type and passes null for the second and third readers, because
	 * this rule has no relationship filter whose data would need them.
	 */
	@Override
	public ResourceInstance[] getResources(boolean collectTotalScanned, int ruleNumber, String resourceType, FilterRecord filter, ResourceProperty[] pPropertiesToRetrieve)throws InvokerException
	{
		FileInputStream inputStream = null;

		// Literal-first comparison, so a null type reaches the final else and throws an
		// InvokerException.
		if ("Server".equals(resourceType))
		{
			try {
				inputStream = new FileInputStream(SERVER_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + SERVER_RESOURCES + " ***", e);
			}
		}
		else if ("RemoteServiceAccesspoint".equals(resourceType)){
			try {
				inputStream = new FileInputStream(RSAP_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***", e);
			}
		}
		else{
			throw new InvokerException("*** Illegal value for resource type: " + resourceType + "***");
		}

		return coreGetResources(new BufferedReader(new InputStreamReader(inputStream)), null, null, collectTotalScanned, ruleNumber, resourceType, filter, pPropertiesToRetrieve);									
	}

	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType) throws InvokerException {
		return null;
	}
	
	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID)throws InvokerException {
		return null;
	}

	public ICommandClient getClient() {
		return null;
	}

	/**
	 * ME lookups return empty arrays rather than null, giving callers zero elements to process.
	 */
	@Override
	public RelationshipInstance[] getMERelationships(String relType, String srcType,
			String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}
	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,int pRuleNumber, String pResourceType, Set<List<Condition>> pPropertiesToFilter, ResourceProperty[] pPropertiesToRetrieve)throws InvokerException {
		return new ResourceInstance[0];
	}
	/**
	 * Returns null; discovery, removal and access calls have no data behind them here.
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
	public DDFResult discover(String[] resourceId, String sysReqGroup)
			throws InvokerException {
		return null;
	}


	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty)
			throws InvokerException {
		return null;
	}
	@Override
	public int getDiscoverProgress(String stdOut) throws InvokerException {
		return 0;
	}

	@Override
	public void deleteDiscoverIDRecord(String discoverID) throws InvokerException {

	}

	@Override
	public DDFResult accesssystem(String uuid, String username, String password)	throws InvokerException {
		return null;
	}
}
