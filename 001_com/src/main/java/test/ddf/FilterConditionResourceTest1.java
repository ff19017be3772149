/*
 * Runs one consistency rule from start to finish, with this test class acting as its own data
 * source. The test registers a DCMRetreive that wraps this instance, stores a one-rule list in
 * DDFCache, executes the rule, writes text and HTML reports, and then checks the per-rule counters
 * read from ReportFactory. The rule's data requests arrive at getResources and getRelationships.
 * These pick fixed .out files by type or relationship name and pass buffered readers to the
 * inherited core parsing methods. The other IDSInvoker methods do no work and return null, zero or
 * empty arrays.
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

@Copyright
(
        "\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\n"
)
public class FilterConditionResourceTest1 extends ConsistencyTestCase implements IDSInvoker
{

    // Canned data files, resolved against the process working directory, so the test must run from
    // a directory that contains TestPackage. A missing file surfaces as an InvokerException that
    // names the path.
    private static final String RSAP_RESOURCES                 = "TestPackage/unit_tests/test_condition/rsap.out";
    private static final String STORSUB_STORPLAT_RELATIONSHIPS = "TestPackage/unit_tests/test_condition/rel_storagesub_storageplat.out";
    private static final String STORAGE_SUBSYS_RESOURCES       = "TestPackage/unit_tests/test_condition/storagesubsystem.out";
    private static final String STORPLAT_RSAP_RELATIONSHIPS    = "TestPackage/unit_tests/test_condition/rel_storageplat_rsap.out";
    private static final String STORAGE_PLAT_RESOURCES         = "TestPackage/unit_tests/test_condition/storageplatform.out";


    public void testFilterConditionResourceTest1() throws Exception
    {
        // Wrapping this instance sends the rule's resource and relationship lookups back into the
        // getResources and getRelationships methods of this class.
        DDFCache.setDCMRetreive(new DCMRetreive(this));
        List<RuleRecord> list = new ArrayList<RuleRecord>();
        list.add(createRule());
        // The rule list goes into the cache before execution, and the same rule is then executed
        // directly from the local list.
        DDFCache.setRules(list);
        list.get(0).execute(null);
        ConsistencyReport report;
        report = new ConsistencyRuleTextReport();
        // The text report and then the HTML report are both written to the reports subdirectory of
        // the default DDF directory after the rule has run.
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
        report = new ConsistencyRuleHTMLReport();
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

        // For the canned files, the expected result is one scanned resource and zero counted
        // resource instances, both looked up by the rule's id.
        Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId().intValue()) == 0);
        Assert.assertTrue(ReportFactory.getTotalScannedResources(list.get(0).getId().intValue()) == 1);
    }

    // Builds a DCM_DCM rule that links StorageSubsystem (record 1) to StoragePlatform (record 2)
    // through the contains relationship.
    private RuleRecord createRule()
    {
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM,
                                         1);
        rule.setDescription("FilterConditionResourceTest1");

        List<Condition> props = new ArrayList<Condition>();
        Set<List<Condition>> set = new HashSet<List<Condition>>();
        // Errors from building a condition are only printed, so a failure here leaves the rule
        // with fewer conditions instead of stopping the test.
        try
        {
            props.add(new Condition(new ResourceProperty("MachineType", "Storwize V7000", ResourceProperty.STRING)));
            props.add(new Condition(new ResourceProperty("Model", "4939", ResourceProperty.STRING)));
            // Each list added to the set is one group of conditions; this first group pairs
            // MachineType Storwize V7000 with Model 4939.
            set.add(props);
            // A new list is needed because the set holds the first list by reference, and a
            // HashSet hashes a list by its contents. Adding to that list after insertion would
            // corrupt its entry.
            props = new ArrayList<Condition>();
            props.add(new Condition(new ResourceProperty("MachineType", "4939", ResourceProperty.STRING)));
            // The second group is MachineType 4939, with the Model condition negated by the not
            // operator.
            props.add(new Condition(new ResourceProperty("Model", "SMDF_EMPTY", ResourceProperty.STRING), Condition.OPERATOR.not));
            set.add(props);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The subsystem conditions go in the second constructor argument with null in the third;
        // the platform record below puts an empty set second and its conditions third.
        final ResourceRecord storageSubRes = new ResourceRecord("StorageSubsystem", set, null);
        rule.setRecord(1, storageSubRes);

        // The name must match a branch in getRelationships, and contains selects the
        // subsystem-to-platform file. The record compares against 0 with the GREATER_THAN
        // operator.
        RelationshipRecord relRecord = new RelationshipRecord("contains", // The relationship name
                                                              RelationshipRecord.ResourceTypeKey.ResourceType_1,
                                                              RelationshipRecord.ResourceTypeKey.ResourceType_2, 0,
                                                              RelationshipRecord.OperatorType.GREATER_THAN);
        rule.setRelationshipRecord(relRecord);
        props = new ArrayList<Condition>();
        set = new HashSet<List<Condition>>();
        try
        {
            // PlatformType is given as an Integer value tagged with the USHORT type.
            props.add(new Condition(new ResourceProperty("PlatformType", Integer.valueOf(2), ResourceProperty.USHORT)));
            set.add(props);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        rule.setRecord(2, new ResourceRecord("StoragePlatform", new HashSet<List<Condition>>(), set));

        return rule;
    }

    @Override
    public RelationshipInstance[] getRelationships(final String relType, final String srcType, final String trgType) throws InvokerException
    {
        FileInputStream fis = null;
        if (relType.equals("accessedVia"))
        {
            try
            {
                fis = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
            }
            catch (FileNotFoundException e)
            {
                throw new InvokerException("*** Unable to open  " + STORPLAT_RSAP_RELATIONSHIPS + " ***", e);
            }
        }
        else if (relType.equals("contains"))
        {
            try
            {
                fis = new FileInputStream(STORSUB_STORPLAT_RELATIONSHIPS);
            }
            catch (FileNotFoundException e)
            {
                throw new InvokerException("*** Unable to open  " + STORSUB_STORPLAT_RELATIONSHIPS + " ***", e);
            }
        }
        else
        {
            throw new InvokerException("*** Illegal value for resource type: " + relType + "***");
        }

        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);
        return coreGetRelationships(reader, relType, srcType, trgType);
    }

    @Override
    public ResourceInstance[] getResources(final boolean bool, final int number, final String resourceType, final FilterRecord filter, final ResourceProperty[] propertiesToRetrieve) throws InvokerException
    {
        FileInputStream fis = null;
        if ("StoragePlatform".equals(resourceType))
        {
            try
            {
                fis = new FileInputStream(STORAGE_PLAT_RESOURCES);
            }
            catch (FileNotFoundException e)
            {
                throw new InvokerException("*** Unable to open  " + STORAGE_PLAT_RESOURCES + " ***", e);
            }
        }
        else if ("StorageSubsystem".equals(resourceType))
        {
            try
            {
                fis = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
            }
            catch (FileNotFoundException e)
            {
                throw new InvokerException("*** Unable to open  " + STORAGE_SUBSYS_RESOURCES + " ***", e);
            }
        }
        else if ("RemoteServiceAccesspoint".equals(resourceType))
        {
            try
            {
                fis = new FileInputStream(RSAP_RESOURCES);
            }
            catch (FileNotFoundException e)
            {
                throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***", e);
            }
        }
        else
        {
            throw new InvokerException("*** Illegal value for resource type: " + resourceType + "***");
        }

        // Opened on every call, even when StorageSubsystem was requested and the same file is
        // already open as the primary reader.
        FileInputStream fisRel;
        try
        {
            fisRel = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
        }
        catch (FileNotFoundException e)
        {
            throw new InvokerException("*** Unable to open  " + STORPLAT_RSAP_RELATIONSHIPS + " ***", e);
        }
        FileInputStream fisInner;
        try
        {
            fisInner = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
        }
        catch (FileNotFoundException e)
        {
            throw new InvokerException("*** Unable to open  " + STORAGE_SUBSYS_RESOURCES + " ***", e);
        }

        return coreGetResources(new BufferedReader(new InputStreamReader(fis)), new BufferedReader(new InputStreamReader(fisRel)), new BufferedReader(new InputStreamReader(fisInner)), bool, number, resourceType, filter, propertiesToRetrieve);
    }


    @Override
    public ResourceInstance getResource(final String pResourceId, final String pResourceType) throws InvokerException
    {
        return null;
    }


    @Override
    public ResourceInstance getMEResource(final String pResourceType, final long pOID) throws InvokerException
    {
        return null;
    }


    public ICommandClient getClient()
    {
        return null;
    }


    // The ME lookups return empty arrays instead of null, so a caller that loops over the result
    // finds no data.
    @Override
    public RelationshipInstance[] getMERelationships(final String relType, final String srcType, final String trgType) throws InvokerException
    {
        return new RelationshipInstance[0];
    }


    @Override
    public ResourceInstance[] getMEResources(final boolean pCollectTotalScanned,
                                             final int pRuleNumber,
                                             final String pResourceType,
                                             final Set<List<Condition>> pPropertiesToFilter,
                                             final ResourceProperty[] pPropertiesToRetrieve) throws InvokerException
    {
        return new ResourceInstance[0];
    }


    // Discovery by address is not used by this test and returns null, as do the removal and access
    // methods below.
    @Override
    public DDFResult discover(final String ipAddress) throws InvokerException
    {
        return null;
    }


    @Override
    public DDFResult removeResource(final String[] resourceId) throws InvokerException
    {
        return null;
    }


    @Override
    public DDFResult discover(final String[] identifiers, final String arg) throws InvokerException
    {
        return null;
    }


    @Override
    public DDFResult removeMepResource(final ResourceProperty resourceProperty) throws InvokerException
    {
        return null;
    }


    // Reports zero progress for any output string.
    @Override
    public int getDiscoverProgress(final String stdout) throws InvokerException
    {
        return 0;
    }


    // Does nothing for any input.
    @Override
    public void deleteDiscoverIDRecord(final String stdout) throws InvokerException
    {
    }


    @Override
    public DDFResult accesssystem(final String ipAddress, final String username, final String password) throws InvokerException
    {
        return null;
    }

    // Related-resource lookup returns null whatever the association or instance.
    @Override
    public ResourceInstance[] getRelatedResources(final String associationType,
                                                  final ResourceInstance instance,
                                                  final String resultClass,
                                                  final ResourceProperty[] pPropertiesToRetrieve) throws InvokerException
    {
        return null;
    }

}
