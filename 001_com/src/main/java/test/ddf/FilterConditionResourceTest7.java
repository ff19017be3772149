/*
 * Runs one consistency rule against canned fixture files under
 * TestPackage/unit_tests/test_condition7 and checks the counts it reports. The class acts both as
 * the JUnit test and as the IDSInvoker that the rule engine calls for data.
 * testFilterConditionResourceTest1 registers this object, builds the rule with createRule,
 * executes it and writes text and HTML reports. During execution getRelationships and getResources
 * open fixture files and hand the readers to the inherited coreGetRelationships and
 * coreGetResources. The remaining interface methods return null, 0 or empty arrays.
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
 * Serves as both the test and the invoker wrapped by DCMRetreive, so the executed rule reads its
 * data only through the methods below.
 */
@Copyright
(
"\n" +
"\n" +
"Licensed Materials - Property of Acme Corp.\n" +
"\n" +
"(C) Copyright Acme Corp. 2013 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Acme Corp.\n" +
"\n" +
"\n"
)
public class FilterConditionResourceTest7 extends ConsistencyTestCase implements IDSInvoker {
    
    // Resources
    private static final String RSAP_RESOURCES                   = "TestPackage/unit_tests/test_condition7/rsap.out";
    // Relative paths resolved against the working directory. getResources reads this relationship
    // file and the subsystem file on every call, whatever type was requested.
    private static final String STORSUB_STORPLAT_RELATIONSHIPS   = "TestPackage/unit_tests/test_condition7/rel_storagesub_storageplat.out";
    private static final String STORAGE_SUBSYS_RESOURCES         = "TestPackage/unit_tests/test_condition7/storagesubsystem.out";
    private static final String STORPLAT_RSAP_RELATIONSHIPS      = "TestPackage/unit_tests/test_condition7/rel_storageplat_rsap.out";
    private static final String STORAGE_PLAT_RESOURCES           = "TestPackage/unit_tests/test_condition7/storageplatform.out";    
    
    
    // The invoker and the rule list must be placed in DDFCache before execute, and the reports
    // come after execution.
    public void testFilterConditionResourceTest1() throws Exception {
    	// Without this registration the rule's lookups would not reach this class, and the
    	// test_condition7 fixtures would not be read.
    	DDFCache.setDCMRetreive(new DCMRetreive(this));
        ArrayList<RuleRecord> ruleList = new ArrayList<RuleRecord>();
        ruleList.add(createRule());
        DDFCache.setRules(ruleList);  
        // Report generation below is given only a directory, so the results it writes must come
        // from state set by this call.
        ruleList.get(0).execute(null);
        ConsistencyReport report = new ConsistencyRuleTextReport();
        // Text and HTML reports share one folder: the default directory joined with "reports" by
        // the platform separator.
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
        report = new ConsistencyRuleHTMLReport();
        report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
        
        // Passing requires zero resource instances recorded for the rule and exactly one resource
        // scanned; a fixture change that adds a match or a scanned row breaks one of these checks.
        Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(ruleList.get(0).getId()) == 0);
        Assert.assertTrue(ReportFactory.getTotalScannedResources(ruleList.get(0).getId()) == 1);
    }
    
    // Builds a DCM_DCM rule numbered 1: record 1 is a StoragePlatform narrowed by a "contains"
    // filter on StorageSubsystem, record 2 a RemoteServiceAccesspoint, linked by "accessedVia".
    private RuleRecord createRule() {
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
        rule.setDescription("FilterConditionResourceTest7");
        List<Condition> cons = new ArrayList<Condition>();
        Set<List<Condition>> conds = new HashSet<List<Condition>>();
        try {
            // First inner condition list: MachineType "Storwize V7000" with Model "4939".
            cons.add(new Condition(new ResourceProperty("MachineType", "Storwize V7000", ResourceProperty.STRING)));
            cons.add(new Condition(new ResourceProperty("Model", "4939", ResourceProperty.STRING)));
            conds.add(cons);
            cons = new ArrayList<Condition>();
            cons.add(new Condition(new ResourceProperty("MachineType", "4939", ResourceProperty.STRING)));
            // The second list pairs MachineType "4939" with a Model condition carrying the not
            // operator on "SMDF_EMPTY".
            cons.add(new Condition(new ResourceProperty("Model", "SMDF_EMPTY", ResourceProperty.STRING), Condition.OPERATOR.not));
            conds.add(cons);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResourceRecord innerRecouce = new ResourceRecord("StorageSubsystem", conds, null, 2);
        
        // "contains" runs from ResourceType_2 to ResourceType_1 and passes when the count is
        // GREATER_THAN 0.
        FilterRecord filter = new FilterRecord(null, new RelationshipRecord("contains", RelationshipRecord.ResourceTypeKey.ResourceType_2, RelationshipRecord.ResourceTypeKey.ResourceType_1, 0, RelationshipRecord.OperatorType.GREATER_THAN), innerRecouce);
        ResourceRecord resource = new ResourceRecord("StoragePlatform", filter, new HashSet<List<Condition>>(), 1);
        rule.setRecord(1, resource);
        // Set after construction because the filter and the StoragePlatform record reference each
        // other, and neither can receive the other in its constructor.
        filter.setExtResource(resource);
        rule.setRelationshipRecord(new RelationshipRecord("accessedVia", RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));
        cons = new ArrayList<Condition>();
        conds = new HashSet<List<Condition>>();
        try {
            cons.add(new Condition(new ResourceProperty("AccessType", "CIM", ResourceProperty.STRING)));
            conds.add(cons);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The AccessType "CIM" list is the third argument, with an empty set as the second, the
        // reverse of the inner StorageSubsystem record.
        rule.setRecord(2, new ResourceRecord("RemoteServiceAccesspoint", new HashSet<List<Condition>>(), conds, 2));
        return rule;
    }
    
	// Maps "accessedVia" and "contains" to their fixture files; source and target types only pass
	// through to the helper.
	@Override
	public RelationshipInstance[] getRelationships(String pRelType,String pSrcType,String pTrgType) throws InvokerException{
        FileInputStream fis=null;

		if(pRelType.equals("accessedVia")) {
            try {
                fis = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + STORPLAT_RSAP_RELATIONSHIPS+ " ***", e);
            }
		}
		else if(pRelType.equals("contains")) {
            try {
                fis = new FileInputStream(STORSUB_STORPLAT_RELATIONSHIPS);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  " + STORSUB_STORPLAT_RELATIONSHIPS+ " ***", e);
            }
		}
		else {
			// Any other relationship type is rejected, so a new relationship in the rule needs a
			// matching branch and fixture.
			throw new InvokerException("*** Illegal value for resource type: "+pRelType+"***");
		}

        // The stream is decoded with the platform default charset.
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);

		return coreGetRelationships(reader,pRelType,pSrcType,pTrgType);
	}

	// Chooses the primary file by resource type, then hands it with the relationship and subsystem
	// readers to coreGetResources together with the filter and scan flag.
	@Override
	public ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType,FilterRecord pFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException{
        FileInputStream fis=null;

		if ("StoragePlatform".equals(pResourceType)) {
            try {
                fis = new FileInputStream(STORAGE_PLAT_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  "+STORAGE_PLAT_RESOURCES + " ***", e);
            }
		}
		else if ("StorageSubsystem".equals(pResourceType)) {
            try {
                fis = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  "+STORAGE_SUBSYS_RESOURCES + " ***", e);
            }
		}
		else if ("RemoteServiceAccesspoint".equals(pResourceType)) {
            try {
                fis = new FileInputStream(RSAP_RESOURCES);
            } catch (FileNotFoundException e) {
                throw new InvokerException("*** Unable to open  "+RSAP_RESOURCES + " ***", e);
            }
		}
		else {
			// Only the three types used by the rule are recognised; anything else throws before
			// the extra files are opened.
			throw new InvokerException("*** Illegal value for resource type: "+pResourceType+"***");
		} 

        // Opened on every call, so a missing relationship or subsystem fixture fails even a
        // RemoteServiceAccesspoint lookup.
        FileInputStream fisRel = null;
        try {
            fisRel = new FileInputStream(STORSUB_STORPLAT_RELATIONSHIPS);
        } catch (FileNotFoundException e) {
            throw new InvokerException("*** Unable to open  " + STORSUB_STORPLAT_RELATIONSHIPS + " ***", e);
        }
        
        FileInputStream fisInner = null;
        try {
            fisInner = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
        } catch (FileNotFoundException e) {
            throw new InvokerException("*** Unable to open  " + STORAGE_SUBSYS_RESOURCES + " ***", e);
        }

		return coreGetResources(new BufferedReader(new InputStreamReader(fis)),new BufferedReader(new InputStreamReader(fisRel)), new BufferedReader(new InputStreamReader(fisInner)),pCollectTotalScanned,pRuleNumber,pResourceType,pFilter,pPropertiesToRetrieve);
	}
    
    // Returns null, so any code path that reached this lookup would receive no instance.
    @Override
    public ResourceInstance getResource(String pResourceId, String pResourceClassType) throws InvokerException {
        return null;
    }
    
    @Override
    public ResourceInstance getMEResource(String pResourceType, long pOID) throws InvokerException {
        return null;
    }

    public ICommandClient getClient() {
        return null;
    }

    // The ME lookups return empty arrays instead of null, so a caller iterating them finds no
    // results.
    @Override
    public RelationshipInstance[] getMERelationships(String pRelType, String pSrcType, String pTrgType) throws InvokerException {
        return new RelationshipInstance[0];
    }

    @Override
    public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType, Set<List<Condition>> pPropertiesToFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
        return new ResourceInstance[0];
    }

    @Override
    public DDFResult discover(String targets) throws InvokerException {
        return null;
    }

    @Override
    public DDFResult removeResource(String[] resourceIds) throws InvokerException {
        return null;
    }

    @Override
    public DDFResult discover(String[] targets, String waitid) throws InvokerException {
        return null;
    }

    @Override
    public DDFResult removeMepResource(ResourceProperty prop) throws InvokerException {
        return null;
    }

    // Discovery progress is always reported as 0.
    @Override
    public int getDiscoverProgress(String reqId) throws InvokerException {
        return 0;
    }

    @Override
    public void deleteDiscoverIDRecord(String id) throws InvokerException {
    }

    @Override
    public DDFResult accesssystem(String containerId, String loginName, String loginPassword) throws InvokerException {
        return null;
    }
    
    @Override
    public ResourceInstance[] getRelatedResources(String association,ResourceInstance src, String resourceClass, ResourceProperty[] propsToReturn) throws InvokerException {
        return null;
    }
}
