/*
 * Checks a property-condition rule against server records read from a fixture file, using
 * ReportFactory to confirm which servers were flagged. The same class serves as the test and as
 * the IDSInvoker behind a DCMRetreive. The test stores that retriever and the rule list in the
 * static DDFCache, executes the rule, writes text and HTML reports, and asserts two flagged
 * servers out of four scanned. Data enters only through getResources, which passes the fixture to
 * the inherited coreGetResources. All other invoker methods give empty arrays, null, zero or
 * nothing.
 */
package test.ddf;

import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.ConsistencyRuleHTMLReport;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.ResourceRecord;
import com.ibm.ddf.consistency.rule.RuleParserException;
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
 * PropertyCondition filtering test
 *
 */
@Copyright
public class PropertyConditionTest3 extends ConsistencyTestCase implements IDSInvoker {

	/**
	 * Fixture path relative to the working directory; the expected identities and counts below
	 * hold only for this file's contents.
	 */
	private static final String SERVER 					= "TestPackage/unit_tests/test_condition11/srv.out";
	/**
	 * First server expected in the rule's results; it is matched as a DCM-layer ResourceInstance
	 * built from this GUID, name and type.
	 */
	private static final String FAILED_RESOURCE_GUID1	= "48E9EFCA06D634E0B18D1FB609EF28BB";
	private static final String FAILED_RESOURCE_NAME1	= "IBM 795501M 103014B B65EBB0E-88F9-4C5F-A344-DA020D96EE52";
	private static final String FAILED_RESOURCE_TYPE1	= "Server";
	/**
	 * Second expected server; the two together give the asserted count of two.
	 */
	private static final String FAILED_RESOURCE_GUID2	= "653FF145049A392E8E3A6C3C64B16AC9";
	private static final String FAILED_RESOURCE_NAME2 	= "3*7895-22X*103013B";
	private static final String FAILED_RESOURCE_TYPE2 	= "Server";

	/**
	 * Setup must come first because DDFCache is static and is read during execution; the reports
	 * come after execute so they reflect the rule's results.
	 */
	public void testPropertyCondition() throws Exception {
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		List<RuleRecord> list = new ArrayList<RuleRecord>();
		list.add(createRule());
		DDFCache.setRules(list);
		// Executes with a null argument; the outcome is then retrieved from ReportFactory through
		// the rule id.
		list.get(0).execute(null);

		ConsistencyReport report;
		report = new ConsistencyRuleTextReport();
		// Reports are written to the reports subfolder of DDFConstants.DIRECTORY_PATH_DEFAULT
		// ahead of the assertions, so they remain available when a check fails.
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		report = new ConsistencyRuleHTMLReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");

		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), 
					 	new ResourceInstance(FAILED_RESOURCE_NAME1, FAILED_RESOURCE_GUID1, FAILED_RESOURCE_TYPE1,  ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), 
					 	new ResourceInstance(FAILED_RESOURCE_NAME2, FAILED_RESOURCE_GUID2, FAILED_RESOURCE_TYPE2, ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId()) == 2);
		// Four scanned against two flagged means the fixture has two servers that pass through
		// without being reported.
		Assert.assertTrue(ReportFactory.getTotalScannedResources(list.get(0).getId()) == 4);		
	}

    /**
     * create a very simple rule
     */
    private RuleRecord createRule(){
        // Single-record rule of type DCM_DCM, aimed at Server resources.
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
        rule.setDescription("PropertyConditionTest3");
        List<Condition> props = new ArrayList<Condition>();
        List<Condition> propsV = new ArrayList<Condition>();
        Set<List<Condition>> set = new HashSet<List<Condition>>();
        Set<List<Condition>> vSet = new HashSet<List<Condition>>();
        // A thrown RuleParserException or ResourceException is printed and ignored; the rule is
        // still built, with any set not yet filled left empty.
        try {
            // Boolean condition that Virtual is true, held as the single list in set.
            props.add(new Condition(new ResourceProperty("Virtual", Boolean.TRUE, ResourceProperty.BOOLEAN)));
            set.add(props);
            // DetailedState compared with 16 typed as USHORT, stored in its own set, vSet.
            propsV.add(new Condition(new ResourceProperty("DetailedState", Integer.valueOf(16), ResourceProperty.USHORT)));
            vSet.add(propsV);
        } catch (RuleParserException e) { e.printStackTrace();
        } catch (ResourceException e) {e.printStackTrace();}
        // The order of set and vSet fixes which ResourceRecord parameter receives each group of
        // conditions.
        ResourceRecord resource = new ResourceRecord("Server", set, vSet);
        // Stores the Server record at position 1 of the rule.
        rule.setRecord(1 , resource);
        return rule;
    }

	@Override
	public RelationshipInstance[] getRelationships(String relType,
			String srcType, String trgType) throws InvokerException {
		// Reports no relationships, using an empty array rather than null.
		return new RelationshipInstance[0];
	}

	@Override
	public ResourceInstance[] getResources(boolean bool, int number, String resourceType,
			FilterRecord filter, ResourceProperty[] propertiesToRetrieve)
			throws InvokerException {
	      // Any resource type other than Server, null included, is rejected with InvokerException.
	      if ("Server".equals(resourceType)) {
	            FileInputStream fis;
	            try {
	                // Each call opens its own stream on the fixture; an absent file is rethrown as
	                // InvokerException with the original cause.
	                fis = new FileInputStream(SERVER);
	            } catch (FileNotFoundException e) {
	                throw new InvokerException("*** Unable to open  " + SERVER + " ***", e);
	            }
	            // The inherited coreGetResources does the reading, using the caller's flag,
	            // number, type, filter and properties; the two null arguments are not used by this
	            // test.
	            return coreGetResources(new BufferedReader(new InputStreamReader(fis)), null, null, bool, number, resourceType, filter, propertiesToRetrieve);
	        } else {
	            throw new InvokerException("*** Illegal value for resource type: " + resourceType + "***");
	        }	
	}

	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType)
			throws InvokerException {
		// Returns null: single resources are not looked up in the fixture.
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
			Set<List<Condition>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		// Supplies no ME-layer resources for any filter.
		return new ResourceInstance[0];
	}

	@Override
	public DDFResult discover(String ipAddress) throws InvokerException {
		// Discovery and removal return null and leave the fixture untouched.
		return null;
	}

	@Override
	public DDFResult removeResource(String[] resourceId)
			throws InvokerException {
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
		// Always reports progress 0.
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

    @Override
    public ResourceInstance[] getRelatedResources(String associationType,
            ResourceInstance instance, String resultClass,
            ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
        // Gives null, in contrast to the empty arrays from the relationship methods.
        return null;
    }


}
