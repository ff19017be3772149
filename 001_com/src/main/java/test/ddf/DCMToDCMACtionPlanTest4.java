/*
 * Runs a DCM-to-DCM rule whose single OperatingSystem record has no filter and three alternative
 * AccessState verify values. It checks that two hosts read from a parser output file appear in the
 * rule's report. The test registers itself with DDFCache as the IDSInvoker before executing the
 * rule. getResources opens the file, parses it with DSCLIParser using the property ids derived
 * from the request, and closes the stream. It then keeps the resources for which
 * RuleUtils.matchResource returns code 0. The file is opened by a relative path, so the working
 * directory must contain it, or getResources throws InvokerException.
 */
package test.ddf;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.DDFResult_Validation;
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

/*
 * Rule: DCM <--> DCM.
 * Rule components:
 * {(Resource1: Resource_Type: OperatingSystem
 * VerifyProperties: [{AccessState=Unlocked}, {AccessState=Locked}, {AccessState=PartiallyLocked}]
 * }
 */
public class DCMToDCMACtionPlanTest4 extends ConsistencyTestCase implements IDSInvoker
{

	/**
	 * A relative path, resolved against the JVM working directory when the test runs.
	 */
	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/test4/os.out";

	/**
	 * First of two expected resources. Both must be entries of os.out for the assertions to find
	 * them in the report.
	 */
	private static final String FAILED_RESOURCE_TYPE_TEST4_1 = "OperatingSystem";
	private static final String FAILED_RESOURCE_NAME_TEST4_1 = "host-one.lab.example";
	private static final String FAILED_RESOURCE_GUID_TEST4_1 = "3E16D11A1F5A353EA1E128E2D409E77D";

	private static final String FAILED_RESOURCE_TYPE_TEST4_3 = "OperatingSystem";
	private static final String FAILED_RESOURCE_NAME_TEST4_3 = "host-two.lab.example";
	private static final String FAILED_RESOURCE_GUID_TEST4_3 = "75988877E066380980FFA36FEFC93232";




    public void testDCMDCMRules4() throws Exception
    {
  	    // Must precede execute, so that the rule fetches its resources through this test's
  	    // getResources.
  	    DDFCache.setDCMRetreive(new DCMRetreive(this));
    	RuleRecord rule = createDcmToDcmRuleRecrod();
        rule.execute(null);
        // Each assertion checks only that the resource is contained in the report, so other
        // reported resources do not make the test fail.
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(),
        		new ResourceInstance(FAILED_RESOURCE_NAME_TEST4_1, FAILED_RESOURCE_GUID_TEST4_1,
        				FAILED_RESOURCE_TYPE_TEST4_1, ResourceInstance.ResourceLayer.DCM)));
         Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(),
        		new ResourceInstance(FAILED_RESOURCE_NAME_TEST4_3, FAILED_RESOURCE_GUID_TEST4_3,
        				FAILED_RESOURCE_TYPE_TEST4_3, ResourceInstance.ResourceLayer.DCM)));
     }

    private RuleRecord createDcmToDcmRuleRecrod()
    {
        // Rule number 4 with id 1. The report is looked up by the id.
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 4);
        rule.setId(1);
        // The filter argument is null, so this record carries only the verify alternatives.
        rule.setRecord(1, new ResourceRecord("OperatingSystem", null, getResource1VerifyProperties()));
   	    return rule;
    }


     /**
      * Builds three single-property lists, one per AccessState value: Unlocked, Locked and
      * PartiallyLocked. The lists have different contents, so the HashSet keeps all three. If a
      * constructor throws, the trace is printed and the set holds only the lists added before it.
      */
     private Set<List<ResourceProperty>> getResource1VerifyProperties()
     {
          List<ResourceProperty> props = new ArrayList<ResourceProperty>();
          List<ResourceProperty> props2 = new ArrayList<ResourceProperty>();
          List<ResourceProperty> props3 = new ArrayList<ResourceProperty>();
          Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
          try
          {
     		props.add(new ResourceProperty("AccessState", "Unlocked", 1));
         	set.add(props);

    		props2.add(new ResourceProperty("AccessState", "Locked", 1));
        	set.add(props2);

    		props3.add(new ResourceProperty("AccessState", "PartiallyLocked", 1));
        	set.add(props3);
          }
          catch (ResourceException e)
          {
              e.printStackTrace();
          }
          return set;
      }


    /**
     * No relationship data is served, because the rule has no relationship record.
     */
    public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType) throws InvokerException
    {
        return new RelationshipInstance[0];
    }

	/**
	 * Serves only the OperatingSystem type. Any other type raises an InvokerException before a
	 * file is opened.
	 */
	@Override
	public ResourceInstance[] getResources(boolean bool, int number,
			String resourceType, Set<List<ResourceProperty>> propertiesToFilter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {

		FileInputStream fis = null;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		if ("OperatingSystem".equals(resourceType))
		{
			try
			{
				 // A missing file is wrapped in an InvokerException that names the path.
				 fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
			}
			catch (FileNotFoundException e)
			{
				throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES + " ***" , e);
			}
		}
		else
		{
			throw new InvokerException("*** Test4: Illegal value for resource type: " + resourceType + "***");
		}

		List<ResourceInstance>resources;
		try
		{
		// The property ids are taken from both the filter sets and the retrieve list, then passed
		// to the parser together with the DCM layer.
		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);
	    InputStreamReader isr = new InputStreamReader(fis);
	    BufferedReader reader = new BufferedReader(isr);
	    resources =  DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
		}
		finally
		{
			// Closing in finally covers both a normal parse and a throwing one. A failing close
			// only prints its trace, so it neither replaces the parse result nor masks the parse
			// exception.
			try
			{
				fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	    // Filtering happens after parsing and after the stream is closed. A resource is kept only
	    // when matchResource reports return code 0 for the requested filter sets.
	    for (ResourceInstance resource : resources)
	    {
	    	DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);
	    	if (result.getReturnCode() == 0)
	    	{
	    		filteredResources.add(resource);
	    	}
	    }
		// When no resource passed, null is returned instead of an empty array.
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
