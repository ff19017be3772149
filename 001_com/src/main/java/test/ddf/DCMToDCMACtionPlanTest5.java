/*
 * Runs a two-record DCM-to-DCM rule: operating systems filtered by CommunicationState and
 * AccessState, linked by a runsOn relationship to servers. It checks that two operating systems
 * appear in the rule's report. The test registers itself with DDFCache as the IDSInvoker, then
 * serves resources and relationships from three parser output files. getResources picks the file
 * by resource type, parses it, closes it and keeps the matching resources. getRelationships parses
 * one fixed relationship file, whatever arguments it gets. Each path is relative to the working
 * directory, and a missing file surfaces as an InvokerException.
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
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class DCMToDCMACtionPlanTest5 extends ConsistencyTestCase implements IDSInvoker
{

	/**
	 * The paths are resolved against the working directory. There is one file per resource type
	 * the rule uses, plus one for the relationships.
	 */
	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/test5/os.out";
	private static final String OS_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test5/rel_os_srv.out";
	private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test5/srv.out";


	//Errors for two operating systems are expected.

	private static final String FAILED_RESOURCE_GUID_TEST5_1  = "3AC888153E303708A6321F93D24D136D";
	/**
	 * Name of the first expected operating system. Together with its GUID and type, it must match
	 * an entry parsed from os.out.
	 */
	private static final String FAILED_RESOURCE_NAME_TEST5_1  = "host-three.lab.example";
	private static final String FAILED_RESOURCE_TYPE_TEST5_1 = "OperatingSystem";

	/**
	 * The second expected operating system, checked by the second assertion.
	 */
	private static final String FAILED_RESOURCE_GUID_TEST5_2 = "75988877E066380980FFA36FEFC93232";
	private static final String FAILED_RESOURCE_NAME_TEST5_2 = "host-two.lab.example";
	private static final String FAILED_RESOURCE_TYPE_TEST5_2 = "OperatingSystem";




    public void testDCMDCMRules5() throws Exception
    {
 	    // The cache must hold this invoker before execute runs, or the rule cannot reach the
 	    // file-backed data below.
 	    DDFCache.setDCMRetreive(new DCMRetreive(this));
    	RuleRecord rule = createDcmToDcmRuleRecrod();
        rule.execute(null);
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(),
        		new ResourceInstance(FAILED_RESOURCE_NAME_TEST5_1, FAILED_RESOURCE_GUID_TEST5_1,
        				FAILED_RESOURCE_TYPE_TEST5_1, ResourceInstance.ResourceLayer.DCM)));
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(),
        		new ResourceInstance(FAILED_RESOURCE_NAME_TEST5_2, FAILED_RESOURCE_GUID_TEST5_2,
        				FAILED_RESOURCE_TYPE_TEST5_2, ResourceInstance.ResourceLayer.DCM)));

    }

    private RuleRecord createDcmToDcmRuleRecrod()
    {
        // Rule number 1 with id 1. The report is queried by the id.
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
        rule.setId(1);
        // Record 1 is OperatingSystem with filter sets and a null verify set.
        rule.setRecord(1, new ResourceRecord("OperatingSystem", getResource1FilterProperties(), null));
        // The relationship type is runsOn, from the record-1 type to the record-2 type, with the
        // operator GREATER_THAN applied to the value 0.
        rule.setRelationshipRecord(new RelationshipRecord("runsOn", RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0 , RelationshipRecord.OperatorType.GREATER_THAN));
        // Record 2 is Server, built with the one-argument constructor, so it has no filter or
        // verify sets.
        rule.setRecord(2, new ResourceRecord("Server"));
   	    return rule;
    }


    /**
     * One list holding CommunicationState=2 and AccessState=Unlocked. The list is added only after
     * both properties are built, so an exception in either constructor leaves the set empty.
     */
    private Set<List<ResourceProperty>> getResource1FilterProperties()
    {
         List<ResourceProperty> props = new ArrayList<ResourceProperty>();
         Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
         try
         {
 		   props.add(new ResourceProperty("CommunicationState", 2, 10));
 		   props.add(new ResourceProperty("AccessState", "Unlocked", 1));
         	set.add(props);
         }
         catch (ResourceException e)
         {
             e.printStackTrace();
         }
         return set;
     }



    /**
     * Ignores relType, srcType and trgType and always parses the single relationship file.
     */
    public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType) throws InvokerException
    {
    	FileInputStream fis;
		try
		{
		     fis = new FileInputStream(OS_SRV_RELATIONSHIPS);
		}
		catch (FileNotFoundException e)
		{
			throw new InvokerException("*** Unable to open  " + OS_SRV_RELATIONSHIPS + " ***" , e);
		}

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<RelationshipInstance> relationships;
		try
		{
			relationships = DSCLIParser.parseRelationships(reader);
		}
		finally
		{
			// Closes the stream whether parsing returns or throws.
			closeQuietly(fis);
		}
		// When the file parses to no relationships, null is returned instead of an empty array.
		return (relationships != null && !relationships.isEmpty()) ? relationships.toArray(new RelationshipInstance[0]): null;
	}

	/**
	 * Selects the data file by resource type. OperatingSystem and Server are served, and any other
	 * type throws before a file is opened.
	 */
	@Override
	public ResourceInstance[] getResources(boolean bool, int number,
			String resourceType, Set<List<ResourceProperty>> propertiesToFilter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {

		FileInputStream fis;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		if ("OperatingSystem".equals(resourceType))
		{
			try
			{
				 fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
			}
			catch (FileNotFoundException e)
			{
				throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES + " ***" , e);
			}
		}
		else if ("Server".equals(resourceType))
		{
			try
			{
				 fis = new FileInputStream(SERVER_RESOURCES);
			}
			catch (FileNotFoundException e)
			{
				throw new InvokerException("*** Unable to open  " + SERVER_RESOURCES + " ***" , e);
			}
		}
		else
		{
			throw new InvokerException("*** Test5: Illegal value for resource type: " + resourceType + "***");
		}

		// The property ids come from both the filter sets and the retrieve list and are passed to
		// the parser with the DCM layer.
		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);
	    InputStreamReader isr = new InputStreamReader(fis);
	    BufferedReader reader = new BufferedReader(isr);
	    List<ResourceInstance>resources;
	    try
	    {
	    	resources =  DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
	    }
	    finally
	    {
	    	// The stream is closed before filtering, so matchResource works only on parsed
	    	// instances.
	    	closeQuietly(fis);
	    }
	    // The same post-parse filter applies to both types: a resource is kept only when
	    // matchResource returns code 0.
	    for (ResourceInstance resource : resources)
	    {
	    	DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);
	    	if (result.getReturnCode() == 0)
	    	{
	    		filteredResources.add(resource);
	    	}
	    }
		// When nothing passes, null is returned instead of an empty array.
		return (filteredResources != null && !filteredResources.isEmpty()) ? filteredResources.toArray(new ResourceInstance[0]): null;
	}

	/**
	 * This and the remaining invoker methods return fixed values: null, zero or empty arrays.
	 */
	@Override
	public ResourceInstance getResource(String pResourceId,
			String pResourceType) throws InvokerException {
		return null;
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID)
			throws InvokerException {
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

	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			Set<List<ResourceProperty>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}

	@Override
	public DDFResult discover(String ipAddress) throws InvokerException {
		return null;
	}

	@Override
	public DDFResult removeResource(String[] resourceIds) throws InvokerException {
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

	@Override
	public int getDiscoverProgress(String stdout) throws InvokerException {
		return 0;
	}

	@Override
	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException {
		return null;
	}
}
