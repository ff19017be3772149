/*
 * Builds one DCM-to-DCM consistency rule and runs it against the sample files under test_filter2,
 * then checks the rule's report counts. The rule links each Server to a RemoteServiceAccesspoint
 * through accessedVia, and Server selection is narrowed by a filter over ManagementController
 * resources joined by controls. The test registers itself through DCMRetreive in DDFCache, so it
 * also serves as the invoker that the rule's lookups use. getResources and getRelationships pick a
 * data file by the requested type and pass buffered readers to the inherited coreGetResources and
 * coreGetRelationships helpers. The other invoker methods are stubs.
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
 * Rule test with a server filter on related management controllers.
 * The test class also acts as the invoker, reading the sample resources
 * and relationships from files.
 */
@Copyright
public class FilterRelationResourceTest2 extends ConsistencyTestCase implements IDSInvoker
{
	/**
	 * The data paths are relative, so the test must run from a working directory that contains
	 * TestPackage; a missing file surfaces as an InvokerException from the lookup methods.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_filter2/rsap.out";
	private static final String SRV_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_filter2/rel_srv_rsap.out";
	private static final String MC_RESOURCES = "TestPackage/unit_tests/test_filter2/mc.out";
	private static final String MC_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test_filter2/rel_mc_srv.out";
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test_filter2/srv.out";
	
	public void testDCMToDCMFilterRelationResourceTest() throws Exception
	{
		// This must happen before execute so that the rule's resource and relationship lookups are
		// served by this class's file-backed methods.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		List<RuleRecord> list = new ArrayList<RuleRecord>();		
		list.add(createRule());		
		
		// The list is stored in the cache before its first element is executed, and the assertions
		// later look up results by that same rule's id.
		DDFCache.setRules(list);	 
		list.get(0).execute(null);
		
		ConsistencyReport report = new ConsistencyRuleTextReport();
		// Reports are generated only after execute, so they reflect the results just collected;
		// the assertions below query ReportFactory, not the written files.
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");		
		report = new ConsistencyRuleHTMLReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		
	//Check that the two servers were scanned and there are no errors for the rule
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId()) == 0);
		Assert.assertTrue(ReportFactory.getTotalScannedResources(list.get(0).getId()) == 2);
	}	
	
	/**
	 * Record 1 is a Server record carrying a controls filter over ManagementController, the
	 * rule-level relationship is accessedVia, and record 2 is a RemoteServiceAccesspoint record
	 * with an AccessType condition.
	 */
	private RuleRecord createRule()
	{
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
		rule.setDescription("FilterRelationResourceTest2");
		
		List<Condition> props = new ArrayList<Condition>();
		Set<List<Condition>> set = new HashSet<List<Condition>>();
		try
		{
			// If building the Condition throws, the exception is only printed and set stays empty,
			// so the ManagementController record is built with no conditions instead of the test
			// stopping here.
			props.add(new Condition(new ResourceProperty("ControllerSubtype", "integrated-management-module2", ResourceProperty.STRING)));			
			set.add(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		// This inner record gets index 2 but is never passed to rule.setRecord; the filter below
		// is the only object holding it.
		ResourceRecord innerRecouce = new ResourceRecord("ManagementController", set, null, 2);			
		// The controls relationship runs from ResourceType_2 to ResourceType_1, the reverse of the
		// accessedVia direction set on the rule, with a threshold of 0 and GREATER_THAN.
		FilterRecord filter = new FilterRecord(null, 
				                    new RelationshipRecord("controls", RelationshipRecord.ResourceTypeKey.ResourceType_2, RelationshipRecord.ResourceTypeKey.ResourceType_1, 0, RelationshipRecord.OperatorType.GREATER_THAN), 
				                    innerRecouce);
		
		ResourceRecord resource = new ResourceRecord("Server", filter, new HashSet(), 1);
		
		rule.setRecord(1, resource);				
		// The Server record is constructed with the filter, and the filter needs the Server record
		// back, so this link can only be set once both objects exist.
		filter.setExtResource(resource);
				
		rule.setRelationshipRecord(new RelationshipRecord("accessedVia", RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));
		
		// New list and set objects keep the second record from sharing or altering the conditions
		// already held by the ManagementController record.
		props = new ArrayList<Condition>();
		set = new HashSet<List<Condition>>();
		try
		{
			props.add(new Condition(new ResourceProperty("AccessType", "CIM", ResourceProperty.STRING)));			
			set.add(props);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		// Unlike the two records above, this one uses the three-argument constructor, with an
		// empty first set and the AccessType conditions as the third argument.
		rule.setRecord(2, new ResourceRecord("RemoteServiceAccesspoint", new HashSet(), set));		
		
		return rule;
	}
	
	@Override
	public RelationshipInstance[] getRelationships
			(
			String relType, 
			String srcType, 
			String trgType) 
	throws InvokerException
	{
		// The file is chosen only by relType: controls reads rel_mc_srv.out, accessedVia reads
		// rel_srv_rsap.out, and any other value throws; srcType and trgType are only forwarded.
		FileInputStream fis;
		if (relType.equals("controls"))
		{
			try 
			{
				fis = new FileInputStream(MC_SRV_RELATIONSHIPS);
			} 
			catch (FileNotFoundException ex) 
			{
				throw new InvokerException("*** Unable to open  " + MC_SRV_RELATIONSHIPS + " ***", ex);
			}			
		} 
		else if (relType.equals("accessedVia"))
		{
			try 
			{
				fis = new FileInputStream(SRV_RSAP_RELATIONSHIPS);
			} 
			catch (FileNotFoundException ex) 
			{
				throw new InvokerException("*** Unable to open  " + SRV_RSAP_RELATIONSHIPS + " ***", ex);
			}				
		}
		else
			throw new InvokerException("*** Illegal value for resource type: "+ relType + "***");
		
		// No charset is given, so the file is decoded with the platform default charset.
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		
		return coreGetRelationships(reader,relType, srcType, trgType);
	}	
	
	@Override
	public ResourceInstance[] getResources
			(
			boolean bool,
			int number,
			String resourceType, 
			FilterRecord filter,
			ResourceProperty[] propertiesToRetrieve) 
	throws InvokerException
	{
		// The primary file is chosen by resourceType, and any type other than the three handled
		// here throws before the other files are opened.
		FileInputStream fis;
		if ("Server".equals(resourceType))
		{
			try 
			{
				fis = new FileInputStream(SERVER_RESOURCES);
			} 
			catch (FileNotFoundException ex) 
			{
				throw new InvokerException("*** Unable to open  " + SERVER_RESOURCES + " ***", ex);
			}	
		} 
		else if ("ManagementController".equals(resourceType))
		{
			try 
			{
				fis = new FileInputStream(MC_RESOURCES);
			} 
			catch (FileNotFoundException ex) 
			{
				throw new InvokerException("*** Unable to open  " + MC_RESOURCES + " ***", ex);
			}				
		}
		else if ("RemoteServiceAccesspoint".equals(resourceType))
		{
			try 
			{
			
				fis = new FileInputStream(RSAP_RESOURCES);
			} 
			catch (FileNotFoundException ex) 
			{
				throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***", ex);
			}						
		}
		else
			throw new InvokerException("*** Illegal value for resource type: "+ resourceType + "***");
		
		// The controls relationships and the controller resources are opened on every call, even
		// when filter is null or the type is not Server; if either file is missing, the whole
		// lookup fails.
		FileInputStream fisRel = null;
		
		try 
		{
			fisRel= new FileInputStream(MC_SRV_RELATIONSHIPS);
		} 
		catch (FileNotFoundException ex) 
		{
			throw new InvokerException("*** Unable to open  " + MC_SRV_RELATIONSHIPS + " ***", ex);
		}		
		
		FileInputStream fisInner;
		try {
			fisInner= new FileInputStream(MC_RESOURCES);
		} 
		catch (FileNotFoundException ex) 
		{
			throw new InvokerException("*** Unable to open  " + MC_RESOURCES + " ***", ex);
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		BufferedReader readerRel = new BufferedReader(new InputStreamReader(fisRel));
		BufferedReader readerInner = new BufferedReader(new InputStreamReader(fisInner));
		
		// All three readers, the filter and the unchanged bool and number arguments go to the
		// inherited helper, which builds the returned instances.
		return coreGetResources(reader, readerRel, readerInner, bool, number, resourceType, filter, propertiesToRetrieve);
	}	
	

	/**
	 * The remaining invoker methods are placeholders: single lookups, client, discovery and
	 * removal return null, getDiscoverProgress returns 0, and deleteDiscoverIDRecord does nothing.
	 */
	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType) throws InvokerException {
		return null;
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID) throws InvokerException {
		return null;
	}

	public ICommandClient getClient() {
		return null;
	}

	/**
	 * Both ME collection methods return empty arrays rather than null, so a caller that loops over
	 * the result sees no items instead of a NullPointerException.
	 */
	@Override
	public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType, Set<List<Condition>> pPropertiesToFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}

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

	@Override
	public ResourceInstance[] getRelatedResources(String associationType, ResourceInstance instance, String resultClass, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return null;
	}
	
	
}
