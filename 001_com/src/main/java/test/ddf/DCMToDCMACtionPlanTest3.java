/*
 * Runs a DCM-to-DCM consistency rule against three operating-system resources that are built in
 * code, and checks that the rule's report contains the one whose verified value differs. The test
 * wraps itself in a DCMRetreive and hands it to DDFCache, so the test object is also the
 * IDSInvoker that serves the data. That must happen before rule.execute runs. The filter and
 * verify sets built by the helper methods go into a ResourceRecord in slot 1 of the rule. Only
 * getResources returns data. The other invoker methods return null, zero or empty arrays.
 */
package test.ddf;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.ResourceRecord;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/*
 * Rule: DCM <--> DCM.
 * Rule components:
 * {(Resource1: Resource_Type: OperatingSystem
 * ProcessProperties: [{Virtual=false }]
 * VerifyProperties: [{CommuicationState=2, AccessState=Unlocked}]
 *  }
 */
public class DCMToDCMACtionPlanTest3 extends ConsistencyTestCase implements IDSInvoker
{

	/**
	 * Name, GUID and type of the resource expected in the report. They equal the second instance
	 * built in getResources, the only one whose AccessState is not Unlocked.
	 */
	private static final String FAILED_RESOURCE_NAME_TEST3 = "Name3";
	private static final String FAILED_RESOURCE_GUID_TEST3 = "3";
	private static final String FAILED_RESOURCE_TYPE_TEST3 = "OperatingSystem";



    public void testDCMDCMRules3() throws Exception
    {
 	    // This is a static call, so it sets shared state that the later rule.execute depends on.
 	    // Passing this makes the test's own getResources the data source.
 	    DDFCache.setDCMRetreive(new DCMRetreive(this));
    	RuleRecord rule = createDcmToDcmRuleRecrod3();
        rule.execute(null);
        // The expected resource is a new instance built from the constants and the DCM layer, not
        // the object returned by getResources.
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(),
        		new ResourceInstance(FAILED_RESOURCE_NAME_TEST3, FAILED_RESOURCE_GUID_TEST3,
        				FAILED_RESOURCE_TYPE_TEST3, ResourceInstance.ResourceLayer.DCM)));
    }

    private RuleRecord createDcmToDcmRuleRecrod3()
    {
        // DCM_DCM rule with rule number 3. The id set next is the key the report is queried by in
        // the test.
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 3);
        rule.setId(1);
        // Slot 1 is the only record: an OperatingSystem type with the filter set as the second
        // argument and the verify set as the third.
        rule.setRecord(1, new ResourceRecord("OperatingSystem", getResource1FilterProperties3(), getResource1VerifierProperties3()));
   	    return rule;
    }


    /**
     * Returns a set holding one list with Virtual=false, a value that all three canned resources
     * carry. If the constructor throws, the trace is printed and the set comes back empty, because
     * set.add is never reached.
     */
    private Set<List<ResourceProperty>> getResource1FilterProperties3()
    {
         List<ResourceProperty> props = new ArrayList<ResourceProperty>();
         Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
         try
         {
 		    props.add(new ResourceProperty("Virtual", false, 15));
        	set.add(props);
         }
         catch (ResourceException e)
         {
             e.printStackTrace();
         }
         return set;
     }

     /**
      * One list of two properties, CommuicationState=2 and AccessState=Unlocked. Name1 and Name5
      * carry both values. Name3 carries AccessState=Locked. If either constructor throws, the list
      * is never added and the set is empty.
      */
     private Set<List<ResourceProperty>> getResource1VerifierProperties3()
     {
          List<ResourceProperty> props = new ArrayList<ResourceProperty>();
          Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
          try
          {
     		props.add(new ResourceProperty("CommuicationState", 2, 10));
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
     * The rule built in this test has no relationship record, so an empty array is returned.
     */
    public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType)
    {
        return new RelationshipInstance[0];
    }

	/**
	 * Ignores every argument, including the filter sets, and returns the same three instances on
	 * each call.
	 */
	@Override
	public ResourceInstance[] getResources(boolean bool, int number,
			String resourceType, Set<List<ResourceProperty>> propertiesToFilter,
			ResourceProperty[] propertiesToRetrieve) {

	    List<ResourceInstance> resList = new ArrayList<ResourceInstance>();
	      try
	      {
	          ResourceInstance os;

	          os = new ResourceInstance("Name1", "1", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
	          os.setProperty(new ResourceProperty("CommuicationState", 2, 10));
	          os.setProperty(new ResourceProperty("AccessState", "Unlocked", 1));
	          os.setProperty(new ResourceProperty("Virtual", false, 15));
	          resList.add(os);

	          // Same values as the other two except AccessState=Locked. This is the instance the
	          // test expects in the report.
	          os = new ResourceInstance("Name3", "3", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
	          os.setProperty(new ResourceProperty("CommuicationState", 2, 10));
	          os.setProperty(new ResourceProperty("AccessState", "Locked", 1));
	          os.setProperty(new ResourceProperty("Virtual", false, 15));
	          resList.add(os);

	          os = new ResourceInstance("Name5", "5", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
	          os.setProperty(new ResourceProperty("CommuicationState", 2, 10));
	          os.setProperty(new ResourceProperty("AccessState", "Unlocked", 1));
	          os.setProperty(new ResourceProperty("Virtual", false, 15));
	          resList.add(os);


	      }
	      catch (ResourceException e)
	      {
	          // A ResourceException stops the building. Instances already added to the list are
	          // still returned.
	          e.printStackTrace();
	      }
		return resList.toArray(new ResourceInstance[0]);
	}

	/**
	 * This and the remaining invoker methods return fixed values: null, zero or empty arrays. They
	 * do no work.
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
