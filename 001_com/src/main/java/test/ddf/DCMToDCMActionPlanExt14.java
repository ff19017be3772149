/*
 * Runs one extended DCM-to-DCM consistency rule against canned command-line output files and
 * checks that its report holds exactly two failing OperatingSystem resources. The class is both
 * the test case and the IDSInvoker the rule reads data through. The test wraps this object in a
 * DCMRetreive, installs it and the rule in DDFCache, executes the rule, writes a text report, then
 * queries ReportFactory for the rule's results. getResources and getRelationships open a file
 * chosen by resource type and parse it with DSCLIParser, and getResources keeps only resources
 * that match the filter conditions. The other invoker methods return null, zero or empty arrays.
 */
package test.ddf;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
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
import java.util.Collections;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class DCMToDCMActionPlanExt14 extends ConsistencyTestCase implements IDSInvoker {

    /**
     * Relative paths, so FileInputStream resolves them against the JVM working directory; the test
     * must run from the directory that contains TestPackage.
     */
    private static final String OPERATINGSYSTEM_RESOURCES14 = "TestPackage/unit_tests/ext14/os.out";
    private static final String OS_RSAP_RELATIONSHIPS14 = "TestPackage/unit_tests/ext14/rel_os_rsap.out";
    private static final String RSAP14 = "TestPackage/unit_tests/ext14/rsap.out";
    /**
     * Expected failures: each name and GUID pair is wrapped below in a DCM-layer OperatingSystem
     * instance and looked up among the rule's reported resources.
     */
    private static final String FAILED_RESOURCE_NAME1 = "test-host-1.example";
    private static final String FAILED_RESOURCE_GUID1 = "06D7F10F83123FD093F040ED1764FB9E";
    private static final String FAILED_RESOURCE_NAME2 = "test-host-2.example";
    private static final String FAILED_RESOURCE_GUID2 = "4EA20B83259D335789CA754DA5B252D4";

    @SuppressWarnings("deprecation")
    public void testDCMDCMRulesExt14() throws Exception
    {
        // The DCMRetreive built on this object is how the rule's DCM lookups reach getResources
        // and getRelationships below, so it is installed before the rule executes.
        DDFCache.setDCMRetreive(new DCMRetreive(this));

        // RULE:
        RuleRecord rule = createDcmToDcmRuleRecrod();
        // The registered rule list holds only this rule; Collections.singletonList returns an
        // immutable list.
        DDFCache.setRules(Collections.singletonList(rule));

        // execute:
        rule.execute(null);

        // generate report:
        ConsistencyReport report = new ConsistencyRuleTextReport();
        // Writes the text report to a "reports" subdirectory of the default DDF directory; the
        // ReportFactory checks below run after it.
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

        // verify rule output:
        Assert.assertTrue(ReportFactory
                .isRuleContainingResourceInstance(
                        rule.getId(),
                        new ResourceInstance(FAILED_RESOURCE_NAME1, FAILED_RESOURCE_GUID1,
                                "OperatingSystem", ResourceInstance.ResourceLayer.DCM)));
        // Both expected resources must be present, and the count check that follows allows no
        // others.
        Assert.assertTrue(ReportFactory
                .isRuleContainingResourceInstance(
                        rule.getId(),
                        new ResourceInstance(FAILED_RESOURCE_NAME2, FAILED_RESOURCE_GUID2,
                                "OperatingSystem", ResourceInstance.ResourceLayer.DCM)));

        // confirm number of failed resources:
        Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(rule.getId()) == 2);
    }

    /**
     * Builds a DCM_DCM_EXTENDED1 rule numbered 1 with a single OperatingSystem record, no
     * FilterRecord and no relationship record.
     */
    private RuleRecord createDcmToDcmRuleRecrod() {

        // create new rule:
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM_EXTENDED1, 1);

        // set first record:
        ResourceRecord rec1 = new ResourceRecord("OperatingSystem", (FilterRecord) null, null);
        // Slot 1 is the only record set on this rule.
        rule.setRecord(1, rec1);

        return rule;
    }

    /**
     * Ignores all three type arguments and always parses the file named by
     * OS_RSAP_RELATIONSHIPS14.
     */
    @Override
    public RelationshipInstance[] getRelationships(String relType, String srcType,
            String trgType) throws InvokerException {

        FileInputStream fis;

        try {
            fis = new FileInputStream(OS_RSAP_RELATIONSHIPS14);
        } catch (FileNotFoundException e) {
            // A missing file is reported as an InvokerException, with the FileNotFoundException
            // kept as its cause.
            throw new InvokerException("*** Unable to open  " + OS_RSAP_RELATIONSHIPS14 + " ***", e);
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
     * The first two arguments are unused. resourceType picks the input file, and pFilter's
     * property conditions decide which parsed resources are kept.
     */
    @Override
    public ResourceInstance[] getResources(boolean bool, int number, String resourceType,
            FilterRecord pFilter, ResourceProperty[] propertiesToRetrieve)
            throws InvokerException {
		// A null filter gives a null condition set, which is passed unchanged to both toPropIdSet
		// and matchResource.
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();

        List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
        FileInputStream fis;

        if ("OperatingSystem".equals(resourceType)) {

            try {
                fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES14);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES14
                        + " ***", e);
            }

        } else if ("RemoteServiceAccessPoint".equals(resourceType)) {

            try {
                fis = new FileInputStream(RSAP14);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + RSAP14 + " ***", e);
            }

        } else {
            // Any type other than the two above is rejected before a file is opened.
            throw new InvokerException("*** Test7: Illegal value for resource type: "
                    + resourceType + "***");
        }

        // The property IDs are derived from both the filter conditions and the requested
        // properties, and they tell the parser which properties to read.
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
            // A return code of 0 counts as a match; any other code drops the resource.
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
     * DDFResult operations return null; the ME queries and getRelatedResources return empty
     * arrays; getDiscoverProgress returns 0; deleteDiscoverIDRecord does nothing.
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
            String pResourceType, Set<List<Condition>> pPropertiesToFilter,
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

	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
