/*
 * Runs a DCM-to-DCM consistency rule that relates Server resources to OperatingSystem resources
 * through runsOn relationships, reading canned command-line output files instead of a live source,
 * and checks that exactly five servers fail. The class is both the test case and the IDSInvoker
 * behind the rule's lookups. The test installs a DCMRetreive wrapping this object and a one-rule
 * list in DDFCache, executes the rule, writes text and HTML reports, then queries ReportFactory.
 * getResources picks a file by resource type, parses it with DSCLIParser and keeps the resources
 * that match the property filter, while getRelationships always parses one relationship file. The
 * other invoker methods return null, zero or empty arrays.
 */
package test.ddf;

import com.ibm.ddf.consistency.ConsistencyRuleHTMLReport;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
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
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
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

public class DCMToDCMOnlyOnceActionPlanTest8 extends ConsistencyTestCase implements IDSInvoker {

    /**
     * Relative paths, which FileInputStream resolves against the JVM working directory.
     */
    private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/test8/os.out";
    private static final String OS_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test8/rel_os_srv.out";
    private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test8/srv.out";

    /**
     * Expected failing servers: each GUID, name and type triple becomes a DCM-layer
     * ResourceInstance that must appear among the rule's reported resources.
     */
    private static final String FAILED_RESOURCE_SERVER_GUID1 = "8455AA2B00093E0080F9552F78F003F0";
    private static final String FAILED_RESOURCE_SERVER_NAME1 = "IBM 8853L5G -[UUID:EA24EAC7231341678A900549AE10E795]-";
    private static final String FAILED_RESOURCE_SERVER_TYPE1 = "Server";
    private static final String FAILED_RESOURCE_SERVER_GUID2 = "37FA9D239B1C3410BB0767B318BA1643";
    private static final String FAILED_RESOURCE_SERVER_NAME2 = "IBM 9117MMA 06DB301 8";
    private static final String FAILED_RESOURCE_SERVER_TYPE2 = "Server";
    private static final String FAILED_RESOURCE_SERVER_GUID3 = "BC67A9B9E1813D5C8FB9B01F27871DB0";
    private static final String FAILED_RESOURCE_SERVER_NAME3 = "IBM 911051A 06AB0EF 1";
    private static final String FAILED_RESOURCE_SERVER_TYPE3 = "Server";
    private static final String FAILED_RESOURCE_SERVER_GUID5 = "B1B2A6DA12B83983B94BCFFFBEEF1AF3";
    private static final String FAILED_RESOURCE_SERVER_NAME5 = "IBM 9117MMA 06DB301 7";
    private static final String FAILED_RESOURCE_SERVER_TYPE5 = "Server";
    private static final String FAILED_RESOURCE_SERVER_GUID6 = "8A8CD7CEEF233CA7A379A55EA16A30A8";
    private static final String FAILED_RESOURCE_SERVER_NAME6 = "IBM 9117MMA 06688C4 11";
    private static final String FAILED_RESOURCE_SERVER_TYPE6 = "Server";

    @SuppressWarnings("deprecation")
    public void testDCMDCMRules8() throws Exception
    {
        // The DCMRetreive built on this object is how the rule's DCM lookups reach getResources
        // and getRelationships below, so it is installed before the rule executes.
        DDFCache.setDCMRetreive(new DCMRetreive(this));
        
        // RULE:
        List<RuleRecord> list = new ArrayList<RuleRecord>();  
        // A mutable list holding one rule; the test executes, and later checks, the rule at index
        // 0.
        list.add(createDcmToDcmRuleRecrod());
        DDFCache.setRules(list);

        // execute:
        list.get(0).execute(null);

        // generate report:
        ConsistencyReport report = new ConsistencyRuleTextReport();
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

        // generate report:
        report = new ConsistencyRuleHTMLReport();
        // The HTML report goes to the same directory as the text report, reusing the report
        // variable.
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
        
        // verify rule output:
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), new ResourceInstance(FAILED_RESOURCE_SERVER_NAME1, FAILED_RESOURCE_SERVER_GUID1, FAILED_RESOURCE_SERVER_TYPE1, ResourceInstance.ResourceLayer.DCM)));
        // Together with the assertion above and the two below, this requires all five expected
        // servers to be reported; the count check that follows then allows no others.
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), new ResourceInstance(FAILED_RESOURCE_SERVER_NAME2, FAILED_RESOURCE_SERVER_GUID2, FAILED_RESOURCE_SERVER_TYPE2, ResourceInstance.ResourceLayer.DCM)));
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), new ResourceInstance(FAILED_RESOURCE_SERVER_NAME3, FAILED_RESOURCE_SERVER_GUID3, FAILED_RESOURCE_SERVER_TYPE3, ResourceInstance.ResourceLayer.DCM)));
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), new ResourceInstance(FAILED_RESOURCE_SERVER_NAME5, FAILED_RESOURCE_SERVER_GUID5, FAILED_RESOURCE_SERVER_TYPE5, ResourceInstance.ResourceLayer.DCM)));
        Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), new ResourceInstance(FAILED_RESOURCE_SERVER_NAME6, FAILED_RESOURCE_SERVER_GUID6, FAILED_RESOURCE_SERVER_TYPE6, ResourceInstance.ResourceLayer.DCM)));
        
        // confirm number of failed resources:
        Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId()) == 5);
    }

    /**
     * Builds a DCM_DCM rule numbered 8. Record 1 selects Server resources filtered on AccessState,
     * record 2 selects OperatingSystem resources, and a runsOn relationship record links the two.
     */
    private RuleRecord createDcmToDcmRuleRecrod() {

        // create new rule:
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 8);
        rule.setDescription("Unit Test 8");
        // The test reads this id back with getId for every ReportFactory query.
        rule.setId(1);

        // set first record:
        rule.setRecord(1, new ResourceRecord("Server",
                getResource1VerifierProperties(), null));
        
        // set relationship recrod:
        RelationshipRecord relRecord = new RelationshipRecord("runsOn",
                RelationshipRecord.ResourceTypeKey.ResourceType_2, RelationshipRecord.ResourceTypeKey.ResourceType_1,
                2, RelationshipRecord.OperatorType.LESS_THAN);
        // The relationship record names record 2's type and record 1's type as its two ends, with
        // a count of 2 and the LESS_THAN operator. The second record then gets the same
        // AccessState property set as its third argument, not as its filter.
        rule.setRelationshipRecord(relRecord);
        
        // set second record:
        rule.setRecord(2, new ResourceRecord("OperatingSystem", null,
                getResource1VerifierProperties()));
        
        // return resulted rule:
        return rule;
    }

    /**
     * Returns a set holding one list with a single property, named AccessState with value
     * Unlocked; the third constructor argument 1 is passed as given.
     */
    private Set<List<ResourceProperty>> getResource1VerifierProperties() {

        List<ResourceProperty> props = new ArrayList<ResourceProperty>();
        Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
        // If creating the property throws, the stack trace is printed and the set is returned
        // empty, because set.add is never reached.
        try {
            props.add(new ResourceProperty("AccessState", "Unlocked", 1));
            set.add(props);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return set;
    }

    /**
     * Ignores the three type arguments and always parses OS_SRV_RELATIONSHIPS; a missing file
     * becomes an InvokerException with the FileNotFoundException as its cause.
     */
    @Override
    public RelationshipInstance[] getRelationships(String relType, String srcType,
            String trgType) throws InvokerException {

        FileInputStream fis;

        try {
            fis = new FileInputStream(OS_SRV_RELATIONSHIPS);
        } catch (FileNotFoundException e) {
            throw new InvokerException("*** Unable to open  " + OS_SRV_RELATIONSHIPS + " ***",
                    e);
        }

        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);
        List<RelationshipInstance> relationships;
        try {
            relationships = DSCLIParser.parseRelationships(reader);
        } finally {
            // closeQuietly runs on the reader whether parsing succeeds or throws.
            closeQuietly(reader);
        }

        // A null or empty parse result is returned as null, not as an empty array.
        return ((relationships != null) && (!relationships.isEmpty()) ? relationships
                .toArray(new RelationshipInstance[0]) : null);
    }

    /**
     * The boolean and int arguments are unused. resourceType picks the file, and
     * propertiesToFilter, a set of property lists here rather than a FilterRecord, decides which
     * parsed resources are kept.
     */
    @Override
    public ResourceInstance[] getResources(boolean bool, int number, String resourceType,
            Set<List<ResourceProperty>> propertiesToFilter, ResourceProperty[] propertiesToRetrieve)
            throws InvokerException {

        List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
        FileInputStream fis;

        if ("OperatingSystem".equals(resourceType)) {

            try {
                fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES
                        + " ***", e);
            }

        } else if ("Server".equals(resourceType)) {

            try {
                fis = new FileInputStream(SERVER_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + SERVER_RESOURCES
                        + " ***", e);
            }

        } else {
            // Any type other than OperatingSystem or Server is rejected before a file is opened.
            throw new InvokerException("*** Test6: Illegal value for resource type: "
                    + resourceType + "***");
        }

        // The property IDs are derived from both the filter and the requested properties, and they
        // tell the parser which properties to read.
        Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);

        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);
        List<ResourceInstance> resources;
        try {
            resources = DSCLIParser.parseResources(reader, propIds,
                    ResourceInstance.ResourceLayer.DCM);
        } finally {
            closeQuietly(reader);
        }

        // filter out resources that don't match filter
        for (ResourceInstance resource : resources) {

            DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);
            // A return code of 0 keeps the resource; any other code drops it.
            if (result.getReturnCode() == 0) {
                filteredResources.add(resource);
            }
        }

        // When no resources match, the method returns null rather than an empty array.
        return ((filteredResources != null) && (!filteredResources.isEmpty()) ? filteredResources
                .toArray(new ResourceInstance[0]) : null);
    }

    /**
     * The remaining invoker methods are stubs. Single-resource lookups, getClient and the
     * DDFResult operations return null; the ME queries return empty arrays; getDiscoverProgress
     * returns 0; deleteDiscoverIDRecord does nothing.
     */
    @Override
    public ResourceInstance getResource(String pResourceId, String pResourceType)
            throws InvokerException {
        return null;
    }

    @Override
    public ResourceInstance getMEResource(String pResourceType, long pOID) throws InvokerException {
        return null;
    }

    public ICommandClient getClient() {
        return null;
    }

    @Override
    public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType)
            throws InvokerException {
        return new RelationshipInstance[0];
    }

    @Override
    public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber,
            String pResourceType, Set<List<ResourceProperty>> pPropertiesToFilter,
            ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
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
    public DDFResult accesssystem(String ipAddress, String username, String password)
            throws InvokerException {
        return null;
    }

}
