/*
 * Runs one DCM-to-DCM rule and one query end to end and writes their text reports, with the test
 * class acting as the IDSInvoker that feeds both. The order matters: a DCMRetreive wrapping this
 * invoker is cached first, then the rule is registered in DDFCache and executed. Next the reports
 * folder is created and the rule report generated; only after that is the query registered,
 * executed through QueryActionPlan and reported. Data comes from three files, holding
 * OperatingSystem resources, RemoteServiceAccessPoint resources and the relationships between
 * them, each parsed with DSCLIParser. The other invoker methods return null, empty arrays or zero.
 */
package test.ddf;

import com.ibm.ddf.consistency.ConsistencyModule;
import com.ibm.ddf.consistency.ConsistencyQueryTextReport;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.query.QueryActionPlan;
import com.ibm.ddf.consistency.query.QueryRecord;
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
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandAloneCheckerTest extends ConsistencyTestCase implements IDSInvoker {
	
    /**
     * The logger is used only when building a property set throws.
     */
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * These paths are relative to the working directory; a missing file surfaces as an
	 * InvokerException from whichever method opens it.
	 */
	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/standalone/os.out";
	private static final String OS_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/standalone/rel_os_rsap.out";
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/standalone/rsap.out";

	public void testStandAloneCheckerTest() throws Exception {
		
		// This is set before rule.execute, so the cache already holds a DCMRetreive wrapping this
		// invoker when the rule runs.
		DDFCache.setDCMRetreive(new DCMRetreive(this));

		RuleRecord rule = createDcmToDcmRuleRecrod();

		DDFCache.setRules(Collections.singletonList(rule));

		rule.execute(null);

		ConsistencyReport report = null;

		ConsistencyModule cm = new ConsistencyModule();

		String reportsFolder = cm.createReportsFolder();

		// If no folder is created, the test ends here and passes without writing either report or
		// running the query.
		if (null == reportsFolder) {
			return;
		}

		report = new ConsistencyRuleTextReport();
		report.generateReport(null, reportsFolder);
		
		QueryRecord query = createQueryRecrod();
		
		DDFCache.setQueries(Collections.singletonList(query));
		
		// The query runs only after the rule report has been written, and its own report goes into
		// the same folder.
		QueryActionPlan.execute(query, this);

		report = null;
		
		report = new ConsistencyQueryTextReport();
		report.generateReport(reportsFolder);
	}

	/**
	 * Builds RemoteServiceAccessPoint query 1, which matches when AccessType or AccessInfo is
	 * NULL.
	 */
	private QueryRecord createQueryRecrod() {
		
		QueryRecord query = new QueryRecord("RemoteServiceAccessPoint", 1, "Stand Alone Query Test",
				"(AccessType = NULL) OR (AccessInfo = NULL)");

		return query;
	}

	/**
	 * Record 1 selects OperatingSystem resources with the filter set, and record 2 checks
	 * RemoteServiceAccessPoint resources against the verify set. The accessedVia relationship from
	 * type 1 to type 2, with 0 and GREATER_THAN, links the two records.
	 */
	private RuleRecord createDcmToDcmRuleRecrod() {
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
		rule.setDescription("Stand Alone Rule Test");

		rule.setRecord(1, new ResourceRecord("OperatingSystem", getResource1FilterProperties(), null));

		rule.setRelationshipRecord(new RelationshipRecord("accessedVia", RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));

		rule.setRecord(2, new ResourceRecord("RemoteServiceAccessPoint", null, getResource2VerifyProperties()));

		return rule;
	}

	/**
	 * The three arguments are ignored; every call reads the same OS-to-RSAP relationship file.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType) throws InvokerException {
		FileInputStream fis;

		try {
			fis = new FileInputStream(OS_RSAP_RELATIONSHIPS);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + OS_RSAP_RELATIONSHIPS + " ***",e);
		}

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<RelationshipInstance> relationships;
		try {
			relationships = DSCLIParser.parseRelationships(reader);
		} finally {
			// The reader goes to closeQuietly in finally, so it is handed off even when parsing
			// throws.
			closeQuietly(reader);
		}

		// A null or empty parse result gives null rather than an empty array.
		return ( relationships != null && !relationships.isEmpty() ) ? relationships.toArray(new RelationshipInstance[0]) : null;
	}

	// Reads the canned resources of the given type from file and keeps those matching the filter
	@Override
	public ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleNumber, String resourceType, Set<List<ResourceProperty>> propertiesToFilter, ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		FileInputStream fis;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();

		// The resource type picks the file; any type other than these two throws before a read.
		if ( "OperatingSystem".equals(resourceType) ) {
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES + " ***",e);
			}
		} else if ( "RemoteServiceAccessPoint".equals(resourceType) ) {
			try {
				fis = new FileInputStream(RSAP_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***",e);
			}
		} else {
			throw new InvokerException("*** Standalone Tester: Illegal value for resource type: " + resourceType + "***");
		}

		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<ResourceInstance> resources;
		try {
			resources = DSCLIParser.parseResources(reader, propIds,ResourceInstance.ResourceLayer.DCM);
		} finally {
			closeQuietly(reader);
		}
		
		// The total counts all parsed resources before the filter is applied.
		if(pCollectTotalScanned)
		{
				ReportFactory.setTotalScannedResources(pRuleNumber, resources.size());
		}
		
		for ( ResourceInstance resource : resources ) {
			// Only a return code of 0 keeps a resource.
			DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter );
			if (result.getReturnCode() == 0) {
				filteredResources.add(resource);
			}
		}

		// When nothing matches, the method returns null instead of an empty array.
		return ( filteredResources != null && !filteredResources.isEmpty() ) ? filteredResources.toArray(new ResourceInstance[0]) : null;
	}

	/**
	 * Builds two single-property lists, a Foo string and a Port integer of 9510, each added to the
	 * set as its own list.
	 */
	private Set<List<ResourceProperty>> getResource1FilterProperties() {
		List<ResourceProperty> props = new ArrayList<ResourceProperty>();
		List<ResourceProperty> props2 = new ArrayList<ResourceProperty>();

		Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();

		try {
			props.add(new ResourceProperty("Foo", "Dana", 1));
			props2.add(new ResourceProperty("Port", Integer.valueOf(9510), 7));
			set.add(props);
			set.add(props2);
		} catch (Exception e) {
			MYLOGGER.log(Level.SEVERE, null, e);
		}
		return set;
	}
	
	/**
	 * The verify set holds CommunicationState 2 and Port 9510, again as two separate one-element
	 * lists.
	 */
	private Set<List<ResourceProperty>> getResource2VerifyProperties() {
		List<ResourceProperty> props = new ArrayList<ResourceProperty>();
		
		List<ResourceProperty> props2 = new ArrayList<ResourceProperty>();

		Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();

		try {
			props.add(new ResourceProperty("CommunicationState", Integer.valueOf(2), 10));
			
			props2.add(new ResourceProperty("Port", Integer.valueOf(9510), 7));

			set.add(props);
			set.add(props2);
		} catch (Exception e) {
			MYLOGGER.log(Level.SEVERE, null, e);
		}
		return set;
	}

	/**
	 * Single-resource lookups, by id or by OID, return null for any input.
	 */
	@Override
	public ResourceInstance getResource(String pResourceId,String pReresourceType) throws InvokerException {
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
	public RelationshipInstance[] getMERelationships(String relType,
			String srcType, String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	/**
	 * ME resource queries give an empty array, not null.
	 */
	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType,
			Set<List<ResourceProperty>> pPropertiesToFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
	
	/**
	 * Discovery, removal and access calls do nothing and return null, and progress is always zero.
	 */
	@Override
	public DDFResult discover(String ipAddress) throws InvokerException{
		return null;
	}

	@Override
	public DDFResult removeResource(String[] resourceIds)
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
		return 0;
	}
	@Override
	public void deleteDiscoverIDRecord(String stdout)throws InvokerException {
		return;
	}
	@Override
	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException {
		return null;
	}
	
}
