/*
 * Runs one DCM-to-DCM consistency rule against canned data files and checks the report counts it
 * produces. The rule links Server to RemoteServiceAccesspoint through "accessedVia". Servers are
 * kept only through a "controls" relationship with a ManagementController, and access points only
 * when AccessType is CIM. The test registers this class as the IDSInvoker through DCMRetreive and
 * DDFCache before the rule executes. getResources and getRelationships pick a file by type name
 * and pass readers on it to the inherited coreGetResources and coreGetRelationships.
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
 * Test Relationship Resource Filter Test corresponding to:
 * 
 * Server accessedVia RemoteServiceAccesspoint, with the Server filtered by a
 * controls relationship to a ManagementController.
 * 
 * The RemoteServiceAccesspoint is also filtered on its AccessType property being CIM.
 */
@Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n\n")
public class FilterRelationResourceTest4 extends ConsistencyTestCase implements IDSInvoker {

	/**
	 * Relative paths, so FileInputStream resolves them against the process working directory; each
	 * invoker call opens a new stream on one or more of these files.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_filter4/rsap.out";	
	private static final String SRV_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_filter4/rel_srv_rsap.out";
	private static final String MC_RESOURCES = "TestPackage/unit_tests/test_filter4/mc.out";
	private static final String MC_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test_filter4/rel_mc_srv.out";
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test_filter4/srv.out";
	
	

	/**
	 * Order matters: the invoker is registered and the rule list cached before execute(null) runs,
	 * and reports are generated only after execution.
	 */
	public void testDCMToDCMFilterRelationResourceTest() throws Exception {
		// Wraps this object, as the IDSInvoker, in a DCMRetreive stored in DDFCache, so the data
		// source is in place before the rule runs.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		
		List<RuleRecord> list = new ArrayList<RuleRecord>();
		list.add(createRule());
		// The cached list holds exactly one rule, which is then executed with a null argument.
		DDFCache.setRules(list);
		list.get(0).execute(null);
		
		// Writes a text report and then an HTML report into a "reports" subdirectory of
		// DDFConstants.DIRECTORY_PATH_DEFAULT, reusing the same variable for both.
		ConsistencyReport report= new ConsistencyRuleTextReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT+File.separator+"reports");
		report= new ConsistencyRuleHTMLReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT+File.separator+"reports");	
		
		// Expects five scanned resources and zero reported resource instances for this rule;
		// getId() is unboxed with intValue() to form the lookup key, which is 1 from the
		// RuleRecord constructor.
		Assert.assertTrue(ReportFactory.getTotalScannedResources(list.get(0).getId().intValue())==5);
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId().intValue())==0);
	}
	
	/**
	 * Builds rule 1 with the Server record in slot 1 and the access point record in slot 2, joined
	 * by the rule-level "accessedVia" relationship.
	 */
	private RuleRecord createRule(){
		
		RuleRecord rule = new RuleRecord(com.ibm.ddf.consistency.rule.RuleRecord.RuleType.DCM_DCM, 1);
		rule.setDescription("FilterRelationResourceTest4");
		// The inner ManagementController record is the far end of the Server filter and is created
		// with an empty raw HashSet, a null argument and the number 2.
		ResourceRecord innerRecouce=new ResourceRecord("ManagementController",new HashSet(), null,2);
		// The filter's relationship uses "controls" with the keys in the order ResourceType_2 then
		// ResourceType_1, the reverse of the accessedVia record below; 0 and GREATER_THAN are
		// passed as its comparison.
		FilterRecord filter=new FilterRecord(null, new RelationshipRecord("controls",RelationshipRecord.ResourceTypeKey.ResourceType_2,
		RelationshipRecord.ResourceTypeKey.ResourceType_1,0,RelationshipRecord.OperatorType.GREATER_THAN), innerRecouce );
		// Server record number 1 carries the relationship filter and an empty condition set, so
		// none of its own properties are tested.
		ResourceRecord resource = new ResourceRecord("Server",filter, new HashSet<List<Condition>>(),1);
		rule.setRecord(1,resource);
		//now add filter once again with resource
		filter.setExtResource(resource);
		// Joins rule slot 1 to slot 2 with "accessedVia", keyed from ResourceType_1 to
		// ResourceType_2, with 0 and GREATER_THAN as the comparison.
		rule.setRelationshipRecord(new RelationshipRecord("accessedVia",RelationshipRecord.ResourceTypeKey.ResourceType_1,
				RelationshipRecord.ResourceTypeKey.ResourceType_2,0,RelationshipRecord.OperatorType.GREATER_THAN));
		
		List<Condition> prop = new ArrayList<Condition>();
		Set<List<Condition>> propOrSet = new HashSet<List<Condition>>();
		

		prop=new ArrayList<Condition>();
		propOrSet = new HashSet<List<Condition>>();
		// One inner list holding the single AccessType = CIM string condition; if building the
		// Condition throws, the trace is printed and the record is still built with whatever the
		// set holds.
		try {
			prop.add( new Condition(new ResourceProperty("AccessType", "CIM",ResourceProperty.STRING)));
			propOrSet.add(prop);

	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Slot 2 is built with the three-argument constructor, with an empty first set and the CIM
		// condition set.
		rule.setRecord(2,new ResourceRecord("RemoteServiceAccesspoint",new HashSet<List<Condition>>(), propOrSet));
		
		
		
		return rule;
	}

	/**
	 * Returns null; no data file backs this lookup.
	 */
	@Override
	public ResourceInstance[] getRelatedResources(String associationType, ResourceInstance instance, String resultClass, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException
	{
		return null;
	}

	/**
	 * Chooses the data file by relationship name only; srcType and trgType are simply passed
	 * through. A null relType makes the equals call throw NullPointerException.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType)     throws InvokerException
	{

		FileInputStream inputStream = null;
		if (relType.equals("controls"))
		{
			try {
				inputStream = new FileInputStream(MC_SRV_RELATIONSHIPS);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + MC_SRV_RELATIONSHIPS + " ***", e);
			}
		}
		else if (relType.equals("accessedVia"))
		{
			try {
				inputStream = new FileInputStream(SRV_RSAP_RELATIONSHIPS);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + SRV_RSAP_RELATIONSHIPS + " ***", e);
			}
		}
		else { 
			// Any other relationship name fails here, so a rule using a third relationship fails
			// at this point.
			throw new InvokerException("*** Illegal value for resource type: " + relType + "***");
		}

		// Uses the platform default charset because no charset is given to InputStreamReader.
		InputStreamReader isr = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(isr);

		return coreGetRelationships(br, relType, srcType, trgType);
	}
	
	/**
	 * Opens the file for the requested type, plus the ManagementController-to-Server relationship
	 * file and the ManagementController resource file, and hands all three readers and the filter
	 * to coreGetResources.
	 */
	@Override
	public ResourceInstance[] getResources(boolean collectTotalScanned, int ruleNumber, String resourceType, FilterRecord filter, ResourceProperty[] pPropertiesToRetrieve)throws InvokerException
	{
		FileInputStream inputStream = null;
		FileInputStream relInStream = null;
		FileInputStream mcStream = null;

		// The literal-first equals means a null resourceType falls through to the final else and
		// raises an InvokerException rather than a NullPointerException.
		if ("Server".equals(resourceType))
		{
			try {
				inputStream = new FileInputStream(SERVER_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + SERVER_RESOURCES + " ***", e);
			}
		}
		else if ("ManagementController".equals(resourceType)){
			try {
				inputStream = new FileInputStream(MC_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + MC_RESOURCES + " ***", e);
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
				
		// These two streams are opened for every resource type, so a missing relationship or
		// ManagementController file fails even a plain access point lookup.
		try {
			relInStream = new FileInputStream(MC_SRV_RELATIONSHIPS);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + MC_SRV_RELATIONSHIPS + " ***", e);
		}
		
		try {
			mcStream = new FileInputStream(MC_RESOURCES);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + MC_RESOURCES + " ***", e);
		}

		return coreGetResources(new BufferedReader(new InputStreamReader(inputStream)), new BufferedReader(new InputStreamReader(relInStream)), 
											new BufferedReader(new InputStreamReader(mcStream)), collectTotalScanned, ruleNumber, resourceType, filter, pPropertiesToRetrieve);									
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
	 * Returns empty arrays rather than null, so a caller that loops over the result sees zero
	 * elements.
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
	 * Returns null; discovery, removal and access calls are not served by this test invoker.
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
	public DDFResult discover(String[] resourceId, String sysReqGroup) throws InvokerException {
		return null;
	}


	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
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
