/*
 * Checks a rule linking filtered servers to access points against canned data files and expects
 * zero reported instances and three scanned resources. The class registers itself through
 * DCMRetreive in DDFCache and is then called back as the invoker. getResources and
 * getRelationships open the file for the requested type and hand readers to coreGetResources and
 * coreGetRelationships from ConsistencyTestCase. createRule filters Server by a "controls"
 * relationship to ManagementController entries with a given ControllerSubtype, and links Server to
 * RemoteServiceAccesspoint with AccessType CIM through "accessedVia".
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

@Copyright(
"\n\n"+
"Licensed Materials - Property of IBM\n"+
"\n"+
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"IBM Corp.\n" +
"\n\n")
public class FilterRelationResourceTest1 extends ConsistencyTestCase implements IDSInvoker {
    /**
     * Paths are relative to the working directory and all point into the test_filter data folder;
     * a missing file surfaces as InvokerException from the lookup that needs it.
     */
    private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_filter/rsap.out";
    private static final String SRV_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_filter/rel_srv_rsap.out";
    private static final String MC_RESOURCES = "TestPackage/unit_tests/test_filter/mc.out";
    private static final String MC_SRV_RELATIONSHIPS = "TestPackage/unit_tests/test_filter/rel_mc_srv.out";
    private static final String SERVER_RESOURCES = "TestPackage/unit_tests/test_filter/srv.out";

    public void testDCMToDCMFilterRelationResourceTest() throws Exception {

        // Registration must precede execute, since the rule obtains its data through the
        // DCMRetreive stored in DDFCache.
        DDFCache.setDCMRetreive( new DCMRetreive(this));

        java.util.List<RuleRecord> ruleList = new ArrayList<RuleRecord>();
        ruleList.add(createRule());
        DDFCache.setRules(ruleList);

        // Executes the single stored rule with a null argument; the counts checked below are read
        // back by rule id.
        ruleList.get(0).execute(null);

        // Run text report
        ConsistencyReport consistencyReport = new ConsistencyRuleTextReport();
        consistencyReport.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

        // Run HTML report
        consistencyReport = new ConsistencyRuleHTMLReport();
        consistencyReport.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
        // Expects no reported instance for the rule, with three resources counted as scanned.
        Assert.assertTrue (ReportFactory.getRuleResourceInstanceNumber(ruleList.get(0).getId().intValue()) == 0);
        Assert.assertTrue (ReportFactory.getTotalScannedResources(ruleList.get(0).getId().intValue()) == 3);
    }

    /**
     * Builds a DCM_DCM rule. Record 1 is Server with a FilterRecord over "controls" to
     * ManagementController, the rule-level relationship is "accessedVia", and record 2 is
     * RemoteServiceAccesspoint.
     */
    private RuleRecord createRule() {
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
        rule.setDescription("testDCMToDCMFilterRelationResourceTest");

        List<Condition> propList = new ArrayList<Condition>();
        // The filter set holds a single list with one condition on ControllerSubtype.
        Set<java.util.List<Condition>> pltFilter = new HashSet<java.util.List<Condition>>();
        try {
            propList.add(new Condition(new ResourceProperty("ControllerSubtype","integrated-management-module2",ResourceProperty.STRING)));
            pltFilter.add(propList);

        } catch (Exception e) {
            // Exceptions from building the Condition are printed and swallowed, leaving the set as
            // it stood when the failure happened.
            e.printStackTrace();
        }

        // The condition set is passed second and null third, while record 2 gets an empty set
        // second and its conditions third.
        ResourceRecord innerRecouce = new ResourceRecord("ManagementController", pltFilter, null, 2);
        // "controls" is given ResourceType_2 then ResourceType_1, reversed from the rule-level
        // "accessedVia", with threshold 0 and GREATER_THAN.
        FilterRecord filter = new FilterRecord(null, new RelationshipRecord(
                "controls",RelationshipRecord.ResourceTypeKey.ResourceType_2,RelationshipRecord.ResourceTypeKey.ResourceType_1, 0,
                RelationshipRecord.OperatorType.GREATER_THAN), innerRecouce);
        ResourceRecord resource = new ResourceRecord("Server", filter, new HashSet<java.util.List<Condition>>(), 1);
        rule.setRecord(1, resource);
        // Completes the two-way link: the Server record already holds the filter, and the filter
        // now points back to that record.
        filter.setExtResource(resource);

        rule.setRelationshipRecord(new RelationshipRecord("accessedVia",
                RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2,
                0, RelationshipRecord.OperatorType.GREATER_THAN));

        propList = new ArrayList<Condition>();
        pltFilter = new HashSet<java.util.List<Condition>>();
        try {
            propList.add(new Condition(new ResourceProperty("AccessType","CIM",ResourceProperty.STRING)));
            pltFilter.add(propList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This record uses the three-argument constructor, so unlike record 1 and the inner record
        // it receives no trailing number.
        rule.setRecord(2, new ResourceRecord("RemoteServiceAccesspoint", new HashSet<java.util.List<Condition>>(), pltFilter));

        return rule;
    }

    /**
     * "controls" reads the ManagementController-to-Server file, "accessedVia" reads the
     * Server-to-access-point file, and any other name throws. The reader is handed to
     * coreGetRelationships, and this method does not close it.
     */
    @Override
    public RelationshipInstance[] getRelationships(String relType,
                                                   String srcType, String trgType) throws InvokerException {

        FileInputStream fis;
        if (relType.equals("controls")) {
            try {
                fis = new FileInputStream(MC_SRV_RELATIONSHIPS);
            } catch (FileNotFoundException e) {
                throw new InvokerException(
                        "*** Unable to open  "+MC_SRV_RELATIONSHIPS+" ***", e);
            }

        } else if (relType.equals("accessedVia")){
            try {
                fis = new FileInputStream(SRV_RSAP_RELATIONSHIPS);
            } catch (FileNotFoundException e) {
                throw new InvokerException(
                        "*** Unable to open  "+SRV_RSAP_RELATIONSHIPS+" ***", e);
            }
        } else {
            throw new InvokerException("*** Illegal value for resource type: "+relType+"***");
        }

        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);

        return coreGetRelationships(reader, relType, srcType, trgType);

    }

    /**
     * Opens the file chosen by resourceType for Server, ManagementController or
     * RemoteServiceAccesspoint and throws for any other type.
     */
    @Override
    public ResourceInstance[] getResources(boolean bool, int number, String resourceType
                                          ,FilterRecord filter
                                          ,ResourceProperty[] propertiesToRetrieve) throws InvokerException {
        FileInputStream fis;
        if ("Server".equals(resourceType)) {
            try {
                fis = new FileInputStream(SERVER_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException(
                        "*** Unable to open  "+SERVER_RESOURCES+" ***", e);
            }

        } else if ("ManagementController".equals(resourceType)){

            try {
                fis = new FileInputStream(MC_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException(
                        "*** Unable to open  "+MC_RESOURCES+" ***", e);
            }
        } else if ("RemoteServiceAccesspoint".equals(resourceType)){

            try {
                fis = new FileInputStream(RSAP_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException(
                        "*** Unable to open  "+RSAP_RESOURCES+" ***", e);
            }
        } else {
            throw new InvokerException("*** Illegal value for resource type: "+resourceType+"***");
        }

        InputStreamReader isr = new InputStreamReader(fis);

        // The filter's relationship and inner-record readers always come from the "controls" file
        // and the ManagementController file, matching the FilterRecord built in createRule. These
        // files are opened on every call, even for types the filter does not touch.
        FileInputStream fisRel;
        try {
            fisRel = new FileInputStream(MC_SRV_RELATIONSHIPS);
        } catch (FileNotFoundException e) {
            throw new InvokerException(
                    "*** Unable to open  "+ MC_SRV_RELATIONSHIPS + " ***", e);
        }

        FileInputStream fisInner;
        try {
            fisInner = new FileInputStream(MC_RESOURCES);
        } catch (FileNotFoundException e) {
            throw new InvokerException(
                    "*** Unable to open  "+MC_RESOURCES+" ***", e);
        }

        return coreGetResources(new BufferedReader(isr),
                new BufferedReader(new InputStreamReader(fisRel)),
                new BufferedReader(new InputStreamReader(fisInner)),bool, number, resourceType, filter,
                propertiesToRetrieve);
    }

    /**
     * No single-resource data backs this test; these lookups return null.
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

    @Override
    public RelationshipInstance[] getMERelationships(String pRelationship,
                                                     String pSourceType,
                                                     String pTargetType) throws InvokerException {
        return new RelationshipInstance[0];
    }

    /**
     * ME lookups return empty arrays, so callers see no data and no null.
     */
    @Override
    public ResourceInstance[] getMEResources( boolean pCollectTotalScanned,
                                              int pRuleNumber,
                                              String pResourceType,
                                              Set<java.util.List<Condition>> pPropertiesToFilter,
                                              ResourceProperty[] pPropertiesToRetrieve)
            throws InvokerException {
        return new ResourceInstance[0];
    }

    /**
     * Discovery, removal and access operations do nothing here: those returning DDFResult give
     * null, and getDiscoverProgress gives 0.
     */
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

    /**
     * Returns null rather than an empty array, unlike the ME lookups above.
     */
    @Override
    public ResourceInstance[] getRelatedResources(String associationType,
                                                  ResourceInstance instance, String resultClass,
                                                  ResourceProperty[] pPropertiesToRetrieve)
            throws InvokerException {
        return null;
    }

}
