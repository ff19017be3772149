/*
 * Runs one consistency rule over storage data read from fixed text files and checks that nothing
 * matches while one resource is scanned. The class is both the JUnit test and the IDSInvoker. The
 * test registers itself through DCMRetreive in DDFCache, builds the rule with createRule, stores
 * it with setRules and executes it. getResources and getRelationships serve the test_condition2
 * fixture files through the inherited coreGetResources and coreGetRelationships. The other invoker
 * methods return null, zero or empty arrays.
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
 * A class used for testing a rule filter with resource_relationship_resource_type.
 * storageSubsystem contains storagePlatform to_be > 0
 * 
 * Zero resource matches
 *
 */
@Copyright("")
public class FilterConditionResourceTest2 extends ConsistencyTestCase implements IDSInvoker
{

    /**
     * The paths are relative, so they resolve against the working directory of the test run; each
     * names one data file of the test_condition2 set.
     */
    private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_condition2/rsap.out";
    private static final String STORSUB_STORPLAT_RELATIONSHIPS = "TestPackage/unit_tests/test_condition2/rel_storagesub_storageplat.out";
    private static final String STORAGE_SUBSYS_RESOURCES = "TestPackage/unit_tests/test_condition2/storagesubsystem.out";
    private static final String STORPLAT_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_condition2/rel_storageplat_rsap.out";
    private static final String STORAGE_PLAT_RESOURCES = "TestPackage/unit_tests/test_condition2/storageplatform.out";

    /**
     * The invoker is registered before the rule is stored and executed, so the rule runs with this
     * class as its source of resources and relationships.
     */
    public void testFilterConditionResourceTest1() throws Exception {
        
        DDFCache.setDCMRetreive(new DCMRetreive(this));
        
        List<RuleRecord> rules =  new ArrayList<RuleRecord>();
        rules.add(createRule());
        
        DDFCache.setRules(rules);
        
        rules.get(0).execute(null);

        ConsistencyReport report = new ConsistencyRuleTextReport();
        // Both reports go to DIRECTORY_PATH_DEFAULT/reports, the HTML one after the text one; the
        // counters asserted below are read from ReportFactory by rule id.
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT  + File.separator + "reports");
        
        report = new ConsistencyRuleHTMLReport();
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT  + File.separator + "reports");
        
        // no resource matches, one resource has been scanned
        Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(rules.get(0).getId()) == 0);
        // With this fixture set the expected totals are 0 matched instances and 1 scanned
        // resource, so editing any test_condition2 .out file can change both numbers.
        Assert.assertTrue(ReportFactory.getTotalScannedResources(rules.get(0).getId()) ==  1);
    }

    /**
     * Builds rule number 1 of type DCM_DCM with StorageSubsystem in record slot 1, StoragePlatform
     * in slot 2, and a "contains" relationship record from ResourceType_1 to ResourceType_2 with
     * count 0 and GREATER_THAN.
     */
    private RuleRecord createRule() {

        RuleRecord  rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
        
        rule.setDescription("FilterConditionResourceTest2");
        
        List<Condition> properties = new ArrayList<Condition>();
        Set<List<Condition>> setProperties = new HashSet<List<Condition>>();
        
        ResourceRecord record;
        
        try {
            // First condition list: MachineType "Storwize V7000" and Model "4939", both STRING
            // properties, with no operator given.
            properties.add(new Condition(new ResourceProperty("MachineType", "Storwize V7000", ResourceProperty.STRING)));
            properties.add(new Condition(new ResourceProperty("Model", "4939", ResourceProperty.STRING)));
            setProperties.add(properties);
            
            // A fresh list is required: adding to the list already stored in the HashSet would
            // change its hash code and leave the set unable to find it.
            properties = new ArrayList<Condition>();
            properties.add(new Condition(new ResourceProperty("MachineType", "4939", ResourceProperty.STRING))); 
            // Second condition list: MachineType "4939", and Model "SMDF_EMPTY" with
            // Condition.OPERATOR.not applied.
            properties.add(new Condition(new ResourceProperty("Model", "SMDF_EMPTY", ResourceProperty.STRING), Condition.OPERATOR.not));
            setProperties.add(properties);
            
            
        } catch (Exception e) {
            // A constructor failure is only printed, so the rule is still built with whichever
            // lists were added before it, possibly none.
            e.printStackTrace();
        }
        
        // first resource:
        // includes both possible conditions 
        ResourceRecord storageSubRes = new ResourceRecord("StorageSubsystem", setProperties, null);
        rule.setRecord(1, storageSubRes);

        // relationship
        rule.setRelationshipRecord(new RelationshipRecord("contains", RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));
        
        
        // scopes
        properties = new ArrayList<Condition>();
        // New list and set so the scope condition does not join the StorageSubsystem lists that
        // storageSubRes still references.
        setProperties = new HashSet<List<Condition>>();
        
        try {
            properties.add(new Condition(new ResourceProperty("PlatformType",Integer.valueOf(2) , ResourceProperty.USHORT)));
            setProperties.add(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The StoragePlatform record is the reverse of the StorageSubsystem one: an empty set
        // second and the PlatformType 2 (USHORT) condition third, where the subsystem record
        // passes its lists second and null third.
        record = new ResourceRecord("StoragePlatform", new HashSet<List<Condition>>(), setProperties);
        rule.setRecord(2, record);
        
        return rule;
        
    }

    /**
     * Selects the relationship fixture by name: "accessedVia" reads the platform-to-RSAP file and
     * "contains" the subsystem-to-platform file. Any other name throws InvokerException, and a
     * null name throws NullPointerException because equals is called on it.
     */
    @Override
    public RelationshipInstance[] getRelationships(String resourceType,
            String sourceClass, String targetClass) throws InvokerException {
        FileInputStream fis = null;
        
        if (resourceType.equals("accessedVia")){
            try {
                fis = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + STORPLAT_RSAP_RELATIONSHIPS + " ***", e);
            }
            
        } else if (resourceType.equals("contains")){
            try {
                fis = new FileInputStream(STORSUB_STORPLAT_RELATIONSHIPS);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + STORSUB_STORPLAT_RELATIONSHIPS + " ***", e);
            }
            
        } else {
            throw new InvokerException("*** Illegal value for resource type: " + resourceType + "***");
        }
        
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);
        
        // The reader over the chosen file is handed, with both class names, to the inherited
        // coreGetRelationships, which produces the result.
        return this.coreGetRelationships(reader, resourceType,sourceClass, targetClass);
    }

    /**
     * Comparing against the literal first means a null resourceType reaches the else branch and
     * throws InvokerException rather than NullPointerException.
     */
    @Override
    public ResourceInstance[] getResources(boolean getTotalScanned,
            int ruleNumber, String resourceType, FilterRecord filterRecord,
            ResourceProperty[] propertiesToRetrieve) throws InvokerException {
        
        FileInputStream fis = null;
        
        if ("StoragePlatform".equals(resourceType)) {
            
            try {
                fis = new FileInputStream(STORAGE_PLAT_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + STORAGE_PLAT_RESOURCES + " ***", e);
            }
            
        } else if ("StorageSubsystem".equals(resourceType)) {
            
            try {
                fis = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + STORAGE_SUBSYS_RESOURCES + " ***", e);
            }
        
        } else if ("RemoteServiceAccesspoint".equals(resourceType)) {
                        
            try {
                fis = new FileInputStream(RSAP_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***", e);
            }

        } else {
            throw new InvokerException("*** Illegal value for resource type: " + resourceType + "***");
        }
        
        // Whatever type was requested, the platform-to-RSAP relationship file and the storage
        // subsystem file are also opened, so all three files must exist for any lookup to succeed.
        FileInputStream fis1;
        try {
            fis1 = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
        } catch (FileNotFoundException e) {
            throw new InvokerException("*** Unable to open  " + STORPLAT_RSAP_RELATIONSHIPS + " ***", e);
        }
        
        FileInputStream fis2;
        try {
            fis2 = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
        } catch (FileNotFoundException e) {
            throw new InvokerException("*** Unable to open  " + STORAGE_SUBSYS_RESOURCES + " ***", e);
        }
        
        // Order matters: the requested-type file comes first, then the relationship file, then the
        // subsystem file, followed by the caller's flags and filters unchanged.
        return this.coreGetResources(new BufferedReader(new InputStreamReader(fis)), 
                new BufferedReader(new InputStreamReader(fis1)),
                new BufferedReader(new InputStreamReader(fis2)), 
                getTotalScanned,
                ruleNumber, 
                resourceType, 
                filterRecord, 
                propertiesToRetrieve);
    }

    /**
     * No fixture backs the single-resource and ME lookups: getResource and getMEResource return
     * null, while getMERelationships and getMEResources return empty arrays.
     */
    @Override
    public ResourceInstance getResource(String resourceID, String resourceType)
            throws InvokerException {
        return null;
    }

    @Override
    public ResourceInstance getMEResource(String resourceType, long moidLow)
            throws InvokerException {
        return null;
    }

    /**
     * No command client is available from this invoker.
     */
    public ICommandClient getClient() {
        
        return null;
    }

    @Override
    public RelationshipInstance[] getMERelationships(String resourceType, String sourceClass, String targetClass)
            throws InvokerException
    {
        return new RelationshipInstance[0];
    }

    @Override
    public ResourceInstance[] getMEResources(boolean getTotalScanned, int ruleNumber, String resourceType,
            Set<List<Condition>> propertiesToFilter, ResourceProperty[] propertiesToRetrieve)
            throws InvokerException
    {
        return new ResourceInstance[0];
    }

    /**
     * The discovery, removal, progress and access methods return null or 0, and
     * deleteDiscoverIDRecord has an empty body.
     */
    @Override
    public DDFResult discover(String authID)
            throws InvokerException {
        return null;
    }

    @Override
    public DDFResult removeResource(String[] moidRes) throws InvokerException
    {
        return null;
    }

    @Override
    public DDFResult discover(String[] id, String dcm) throws InvokerException
    {
        return null;
    }

    @Override
    public DDFResult removeMepResource(ResourceProperty props)
            throws InvokerException
    {
        return null;
    }

    @Override
    public int getDiscoverProgress(String discoverIDRequest)
            throws InvokerException
    {
        return 0;
    }

    @Override
    public void deleteDiscoverIDRecord(String discoverIDRequest)
            throws InvokerException
    {
        
    }
    
    @Override
    public DDFResult accesssystem(String authID, String dcm, String boolSkipAuth)
            throws InvokerException
    {
        return null;
    }

    /**
     * Returns null, not an empty array.
     */
    @Override
    public ResourceInstance[] getRelatedResources(String relationshipName,
            ResourceInstance src, String role, ResourceProperty[] propertiesToRetrieve)
            throws InvokerException
    {
        return null;
    }
}
