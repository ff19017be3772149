/*
 * Checks that a DCM-to-DCM rule reports nothing when every OperatingSystem has a runsOn
 * relationship to a Server. The test class is its own IDSInvoker wrapped by DCMRetreive:
 * getResources supplies OperatingSystem guids 1, 3, 5 and Server guids 2, 4, 6, and
 * getRelationships links 1-2, 3-4 and 5-6, so each source and each target appears in a pair. The
 * assertion expects the rule's list of reported instances to be empty. The other invoker
 * operations return null, 0, empty arrays or do nothing.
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
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class DCMToDCMACtionPlanTest2 extends ConsistencyTestCase implements IDSInvoker {

    /**
     * Only DCMRetreive is set, because the rule reads the DCM layer only.
     */
    public void testDCM2DCMRules2() throws Exception {
        DDFCache.setDCMRetreive(new DCMRetreive(this));
        RuleRecord rule = createDcmToDcmRuleRecrod();
        // No setId call is made here, so the id the assertion reads is whatever the RuleRecord
        // holds after construction with 1.
        rule.execute(null);
        Assert.assertTrue(ReportFactory.isRuleResourceInstanceEmtpy(rule.getId()));
    }

    private RuleRecord createDcmToDcmRuleRecrod() {
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
		rule.setRecord(1, new ResourceRecord("OperatingSystem"));
		// Same relationship record as the first test: runsOn from record 1 to record 2, with 0 and
		// GREATER_THAN as count and operator.
		rule.setRelationshipRecord(new RelationshipRecord("runsOn",  RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));
        rule.setRecord(2, new ResourceRecord("Server"));
        return rule;
    }

    /**
     * Type names come from the request, so the pairs match the rule's types; unlike the first
     * test, guid 5 is linked, to Server 6.
     */
    public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType){
        RelationshipInstance[] rels = new RelationshipInstance[]{
            new RelationshipInstance(relType, srcType, "1", trgType, "2"),
            new RelationshipInstance(relType, srcType, "3", trgType, "4"),
            new RelationshipInstance(relType, srcType, "5", trgType, "6")
        };
        return rels;
    }

    /**
     * Builds fixed instances by type and ignores the flag, rule number, filter and retrieve list;
     * any other type gets an empty array.
     */
    public ResourceInstance[] getResources(boolean bool, int number, String resourceType, FilterRecord pFilter, ResourceProperty[] propertiesToRetrieve) {
        List<ResourceInstance> resList = new ArrayList<ResourceInstance>();
        try{
            if ("OperatingSystem".equals(resourceType)){
                ResourceInstance os = new ResourceInstance("Name1", "1", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
                // Each operating system gets the same two properties, a USHORT of 2 and the string
                // Unlocked; the rule built here has no filter that reads them.
                os.setProperty(new ResourceProperty("CommuicationState", 2, ResourceProperty.USHORT));
                os.setProperty(new ResourceProperty("AccessState", "Unlocked", ResourceProperty.STRING));
                resList.add(os);
                os = new ResourceInstance("Name3", "3", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
                os.setProperty(new ResourceProperty("CommuicationState", 2, ResourceProperty.USHORT));
                os.setProperty(new ResourceProperty("AccessState", "Unlocked", ResourceProperty.STRING));
                resList.add(os);
                os = new ResourceInstance("Name5", "5", "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
                os.setProperty(new ResourceProperty("CommuicationState", 2, ResourceProperty.USHORT));
                os.setProperty(new ResourceProperty("AccessState", "Unlocked", ResourceProperty.STRING));
                resList.add(os);
            } else if ("Server".equals(resourceType)){
                ResourceInstance server = new ResourceInstance("Name2", "2", "Server", ResourceInstance.ResourceLayer.DCM);
                resList.add(server);
                server = new ResourceInstance("Name4", "4", "Server", ResourceInstance.ResourceLayer.DCM);
                resList.add(server);
                server = new ResourceInstance("Name6", "6", "Server", ResourceInstance.ResourceLayer.DCM);
                resList.add(server);
            }
        } catch (ResourceException e){
            e.printStackTrace();
        }
        return resList.toArray(new ResourceInstance[0]);
    }

    /**
     * The remaining invoker operations return null, 0, empty arrays or do nothing; only the
     * resource and relationship lookups carry data.
     */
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

    public DDFResult removeResource(String[] resourceIds) throws InvokerException {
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

	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {
		
	}

	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
