/*
 * Runs the same rule shape as the test_filter2 case, but against the test_filter3 sample files,
 * where one of the two servers is expected to fail the rule. The test object is installed as the
 * invoker through DCMRetreive in DDFCache before the rule is executed, and text and HTML reports
 * are written afterwards. The assertions then use ReportFactory to check that the named server is
 * among the rule's instances and that 2 resources were scanned. getResources and getRelationships
 * map each requested type to one of five data files and delegate to the inherited core helpers,
 * while every other invoker method returns a placeholder value.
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
public class FilterRelationResourceTest3 extends ConsistencyTestCase implements IDSInvoker
{
	/**
	 * The paths are resolved against the working directory, and each lookup that cannot open its
	 * file throws InvokerException.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_filter3/rsap.out";
	private static final String SRV_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_filter3/rel_srv_rsap.out";
	private static final String MC_RESOURCES = "TestPackage/unit_tests/test_filter3/mc.out";
	private static final String MC_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test_filter3/rel_mc_srv.out";
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test_filter3/srv.out";	
	
	//Resource that must fail - Check with this resource in the final report
	private static final String FAILED_RESOURCE_SERVER_GUID1 = "BF250B21BDCD300A91EEBB8314C2577B";
	/**
	 * The name, the GUID above and the type below are combined into the ResourceInstance whose
	 * presence in the rule's results the test asserts.
	 */
	private static final String FAILED_RESOURCE_SERVER_NAME1 = "IBM 786310X 103010B";
	/**
	 * It matches the type name used for record 1 and in getResources.
	 */
	private static final String FAILED_RESOURCE_SERVER_TYPE1 = "Server";

	public void testDCMToDCMFilterRelationResourceTest() throws Exception
	{
		// Installing the invoker first is required so that execute reads the test_filter3 files
		// through this class.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		List<RuleRecord> list = new ArrayList<RuleRecord>();				
		list.add(createRule());		
		
		DDFCache.setRules(list);	 
		// Execution runs on the cached list's element, so getId on that same record identifies its
		// results in ReportFactory.
		list.get(0).execute(null);
		
		ConsistencyReport report = new ConsistencyRuleTextReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");		
		report = new ConsistencyRuleHTMLReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		
		// The constructor receives the name, then the GUID, then the type, at the DCM layer, which
		// is not the order the constants are declared in.
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), new ResourceInstance(
				FAILED_RESOURCE_SERVER_NAME1, 
				FAILED_RESOURCE_SERVER_GUID1, 
				FAILED_RESOURCE_SERVER_TYPE1, 
				ResourceInstance.ResourceLayer.DCM)) );
		
	//Check that the two servers were scanned and there is one error caused by a server for the rule
		Assert.assertTrue(ReportFactory.getTotalScannedResources(list.get(0).getId()) == 2);
		// Against the 2 scanned servers, a count of 1 means the test expects only the server named
		// above to be reported.
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId()) == 1);
	}
	
	/**
	 * The rule built here is field for field the same as in the test_filter2 case; only the data
	 * files decide whether a server fails.
	 */
	private RuleRecord createRule()
	{
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
		rule.setDescription("FilterRelationResourceTest3");
		
		List<Condition> props = new ArrayList<Condition>();
		Set<List<Condition>> set = new HashSet<List<Condition>>();
		try
		{
			// A failure here is printed and swallowed, which leaves set empty and the controller
			// record without conditions.
			props.add(new Condition(new ResourceProperty("ControllerSubtype", "integrated-management-module2", ResourceProperty.STRING)));			
			set.add(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		// Index 2 is given to the inner record, which stays attached only through the filter and
		// is not set on the rule.
		ResourceRecord innerRecouce = new ResourceRecord("ManagementController", set, null, 2);			
		FilterRecord filter = new FilterRecord(null, 
				                    new RelationshipRecord("controls", RelationshipRecord.ResourceTypeKey.ResourceType_2, RelationshipRecord.ResourceTypeKey.ResourceType_1, 0, RelationshipRecord.OperatorType.GREATER_THAN), 
				                    innerRecouce);
		
		// The Server record is record 1 and holds the filter, so Server instances are narrowed by
		// the controls relationship to matching controllers.
		ResourceRecord resource = new ResourceRecord("Server", filter, new HashSet(), 1);
		
		rule.setRecord(1, resource);				
		// This back-reference closes the cycle between filter and Server record and can only be
		// made after the record is built.
		filter.setExtResource(resource);
				
		// accessedVia goes from ResourceType_1 to ResourceType_2, with threshold 0 and
		// GREATER_THAN.
		rule.setRelationshipRecord(new RelationshipRecord("accessedVia", RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));
		
		// The new objects keep the AccessType condition apart from the ControllerSubtype set held
		// by the inner record.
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
		// This record is built with the three-argument constructor, taking no index.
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
		FileInputStream fis;
		// relType alone decides the file; an unrecognised value raises InvokerException and no
		// file is opened.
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
		
		// InputStreamReader without a charset decodes with the platform default.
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
		// Server, ManagementController and RemoteServiceAccesspoint each map to their own file,
		// and any other type throws at once.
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
		
		// Whatever type was asked for, the controls relationships and the controller resources are
		// opened too, and each missing file raises its own InvokerException.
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
		
		// The three readers are handed over in the order primary, relationships, inner resources,
		// together with the caller's arguments.
		return coreGetResources(reader, readerRel, readerInner, bool, number, resourceType, filter, propertiesToRetrieve);
	}	
	

	/**
	 * The single-resource lookups, the client, discovery, removal and accesssystem return null, so
	 * a caller of these gets no object back.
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
	 * Empty arrays are returned here, so results from these methods contain no instances.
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

	/**
	 * Progress is always reported as 0, and deleteDiscoverIDRecord below has no effect.
	 */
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
