/*
 * Checks that a DCM-to-DCM rule reports the one OperatingSystem that has no runsOn relationship to
 * a Server. The test class is its own IDSInvoker wrapped by DCMRetreive, so the rule reads fixed
 * in-memory data: OperatingSystem guids 1, 3, 5, 7, 9 and Server guids 2, 4, 6, 8, 10 from
 * getResources, and runsOn pairs 1-2, 3-4, 7-8, 9-10 from getRelationships. Guid 5 is the only
 * operating system absent as a source, so the assertion expects it among the rule's reported
 * instances. The other invoker operations return null, 0, empty arrays or do nothing.
 */
package test.ddf;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.reports.ReportFactory;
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
import com.ibm.ddf.utils.DDFCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class DCMToDCMACtionPlanTest1 extends ConsistencyTestCase implements IDSInvoker {

    /**
     * Name, guid and type of the expected failing instance; they must match the entry getResources
     * creates for guid 5.
     */
    private static final String FAILED_RESOURCE_NAME_TEST1 = "Name5";
    private static final String FAILED_RESOURCE_GUID_TEST1 = "5";
    private static final String FAILED_RESOURCE_TYPE_TEST1 = "OperatingSystem";

    /**
     * Only DCMRetreive is set, since a DCM_DCM rule reads the DCM layer only.
     */
    public void testDCM2DCMRules1() throws Exception {
        DDFCache.setDCMRetreive(new DCMRetreive(this));
        RuleRecord rule = createDcmToDcmRuleRecrod1();
        rule.execute(null);
        // A fresh instance with the same name, guid, type and DCM layer as the fixture entry is
        // looked up in the report data for this rule's id.
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(), new ResourceInstance(FAILED_RESOURCE_NAME_TEST1, FAILED_RESOURCE_GUID_TEST1, FAILED_RESOURCE_TYPE_TEST1, ResourceInstance.ResourceLayer.DCM)));
    }

    /**
     * The pairs take the requested type names, so they fit whatever types the rule asks for; guids
     * 5 and 6 are left out of every pair.
     */
    public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType){
        RelationshipInstance[] rels = new RelationshipInstance[]{
            new RelationshipInstance(relType, srcType, "1", trgType, "2"),
            new RelationshipInstance(relType, srcType, "3", trgType, "4"),
            new RelationshipInstance(relType, srcType, "7", trgType, "8"),
            new RelationshipInstance(relType, srcType, "9", trgType, "10"),
        };
        return rels;
    }

    private RuleRecord createDcmToDcmRuleRecrod1() {
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
        // Sets the id that rule.getId() returns to the assertion; the constructor is also given 1.
        rule.setId(1);
		rule.setRecord(1, new ResourceRecord("OperatingSystem"));
		// Relationship runsOn from record 1 (OperatingSystem) to record 2 (Server), with 0 and
		// GREATER_THAN as its count and operator.
		rule.setRelationshipRecord(new RelationshipRecord("runsOn",  RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));
        rule.setRecord(2, new ResourceRecord("Server"));
        return rule;
    }


    /**
     * Returns fixed instances by type; the flag, rule number, filter and retrieve list are
     * ignored, no scanned total is recorded, and any other type gets an empty array, not null.
     */
    public ResourceInstance[] getResources(boolean bool, int number, String resourceType, FilterRecord pFilter, ResourceProperty[] propertiesToRetrieve) {
        List<ResourceInstance> resList = new ArrayList<ResourceInstance>();
		if ("OperatingSystem".equals(resourceType)){
			ResourceInstance os = new ResourceInstance("Name1", "1", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
			resList.add(os);
			os = new ResourceInstance("Name3", "3", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
			resList.add(os);
			os = new ResourceInstance(FAILED_RESOURCE_NAME_TEST1, FAILED_RESOURCE_GUID_TEST1, FAILED_RESOURCE_TYPE_TEST1, ResourceInstance.ResourceLayer.DCM);
			resList.add(os);
			os = new ResourceInstance("Name7", "7", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
			resList.add(os);
			os = new ResourceInstance("Name9", "9", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
			resList.add(os);
		} 
		else 
		if ("Server".equals(resourceType)){
			ResourceInstance server = new ResourceInstance("Name2", "2", "Server", ResourceInstance.ResourceLayer.DCM);
			resList.add(server);
			server = new ResourceInstance("Name4", "4", "Server", ResourceInstance.ResourceLayer.DCM);
			resList.add(server);
			// Server 6 has no relationship either; nothing is asserted about it here.
			server = new ResourceInstance("Name6", "6", "Server", ResourceInstance.ResourceLayer.DCM);			
			resList.add(server);
			server = new ResourceInstance("Name8", "8", "Server", ResourceInstance.ResourceLayer.DCM);
			resList.add(server);
			server = new ResourceInstance("Name10", "10", "Server", ResourceInstance.ResourceLayer.DCM);
			resList.add(server);
		}
		
        return resList.toArray(new ResourceInstance[0]);
    }

    /**
     * The remaining invoker operations return null, 0, empty arrays or do nothing.
     */
    public void deleteDiscoverIDRecord(String stdout) throws InvokerException {} 
    
    public ResourceInstance getResource(String pResourceId, String pResourceType) throws InvokerException {
        return null;
    }

    public ResourceInstance getMEResource(String pResourceType, long pOID) throws InvokerException {
        return null;
    }

    public  ICommandClient getClient() {
        return null;
    }

    public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException {
        return new RelationshipInstance[0];
    }

    public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType, Set<List<Condition>> pPropertiesToFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
        return new ResourceInstance[0];
    }

    public DDFResult discover(String ipAddress) throws InvokerException {
        return null;
    }

    public DDFResult removeResource(String[] resourceId) throws InvokerException {
        return null;
    }

    public DDFResult discover(String[] identifiers, String arg) throws InvokerException {
        return null;
    }

    public DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
        return null;
    }

    public int getDiscoverProgress(String stdout) throws InvokerException {
        return 0;
    }

    public DDFResult accesssystem(String ipAddress, String username, String password) throws InvokerException {
        return null;
    }

	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
