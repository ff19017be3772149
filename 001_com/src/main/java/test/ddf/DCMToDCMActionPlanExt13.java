/*
 * Executes a DCM_DCM_EXTENDED1 rule over the ext13 fixtures and expects two OperatingSystem
 * instances, each matched by name and GUID, to be recorded for the rule; it then writes a text
 * consistency report. As in the sibling tests, the class is its own IDSInvoker, installed through
 * a DCMRetreive in DDFCache before the rule runs. The rule is also registered in DDFCache as the
 * sole rule, and that registration happens before execute and before the report is generated.
 * getResources and getRelationships parse files under TestPackage/unit_tests/ext13, and the other
 * invoker methods are fixed stubs.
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

public class DCMToDCMActionPlanExt13 extends ConsistencyTestCase 
		implements IDSInvoker{

	/**
	 * Relative fixture paths, opened against the working directory; the ext13 directory holds data
	 * different from the ext11 and ext12 cases.
	 */
	private static final String OPERATINGSYSTEM_RESOURCES13 = "TestPackage/unit_tests/ext13/os.out";
	private static final String OS_RSAP_RELATIONSHIPS13 = "TestPackage/unit_tests/ext13/rel_os_rsap.out";
	private static final String RSAP13 = "TestPackage/unit_tests/ext13/rsap.out";
	/**
	 * Two expected hosts: the first shares its name and GUID with the single-failure tests, and
	 * the second is specific to this data set.
	 */
	private static final String FAILED_RESOURCE_NAME1 = "os-host-1.example";
	private static final String FAILED_RESOURCE_GUID1 = "06D7F10F83123FD093F040ED1764FB9E";
	private static final String FAILED_RESOURCE_NAME2 = "os-host-2.example";
	private static final String FAILED_RESOURCE_GUID2 = "F8616A539872348C857BC0DFE37FBB76";

	public void testDCMDCMRulesExt13() throws Exception {
		// Installed first so that the rule's data comes from this object's fixture readers.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		RuleRecord rule = createDcmToDcmRuleRecrod();
		// Registers a single-element list from Collections.singletonList, which cannot be
		// modified, as the rules held in DDFCache; it is set before execute and before the text
		// report is built.
		DDFCache.setRules(Collections.singletonList(rule));
		rule.execute(null);

		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(), new ResourceInstance(
				FAILED_RESOURCE_NAME1, FAILED_RESOURCE_GUID1,
				"OperatingSystem", ResourceInstance.ResourceLayer.DCM)));
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(), new ResourceInstance(
				FAILED_RESOURCE_NAME2, FAILED_RESOURCE_GUID2,
				"OperatingSystem", ResourceInstance.ResourceLayer.DCM)));
		// Both named instances must be present and nothing else, so the recorded count must be
		// exactly 2.
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(rule.getId().intValue()) == 2);
		
		// Generation runs after the assertions, so a failed check stops the test before any report
		// is written.
		ConsistencyReport report = new ConsistencyRuleTextReport();
		// The output directory is the default DDF directory joined to reports with the platform
		// file separator.
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT +
					File.separator + "reports");
	}

	private RuleRecord createDcmToDcmRuleRecrod() {
		// No setId call is made here, unlike the sibling tests; the assertions and the report rely
		// on whatever id getId returns after construction.
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM_EXTENDED1, 1);
		rule.setRecord(1, new ResourceRecord("OperatingSystem", (FilterRecord) null, null));
		return rule;
	}

	/**
	 * The requested relationship and resource types are ignored, and the one ext13 relationship
	 * fixture is always parsed; a missing file becomes an InvokerException that wraps the
	 * FileNotFoundException.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType,
			String trgType) throws InvokerException {

		FileInputStream fis;
		try {
			fis = new FileInputStream(OS_RSAP_RELATIONSHIPS13);
		} catch (FileNotFoundException e) {
			throw new InvokerException(
					"*** Unable to open  " + OS_RSAP_RELATIONSHIPS13 + " ***", e);
		}
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<RelationshipInstance> relationships;
		try {
			relationships = DSCLIParser.parseRelationships(reader);
		} finally {
			// Closing the BufferedReader propagates to the wrapped stream, so the file is released
			// whether or not parsing throws.
			closeQuietly(reader);
		}

		// Returns null, not an empty array, when the fixture yields no relationships.
		return (relationships != null && !relationships.isEmpty()) ? relationships
				.toArray(new RelationshipInstance[0]) : null;
	}

	/**
	 * Opens the fixture for resourceType, parses it keeping the needed property ids, releases the
	 * file, then filters the parsed list in memory; the boolean and int parameters are unused.
	 */
	@Override
	public ResourceInstance[] getResources(boolean bool, int number,
			String resourceType, FilterRecord pFilter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();
		ResourceInstance resource;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		FileInputStream fis;
		// Any type other than OperatingSystem or RemoteServiceAccessPoint, including null, is
		// rejected with an InvokerException.
		if ("OperatingSystem".equals(resourceType)) {
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES13);
			} catch (FileNotFoundException e) {
				throw new InvokerException(
						"*** Unable to open  " + OPERATINGSYSTEM_RESOURCES13 + " ***",
						e);
			}
		} else if ("RemoteServiceAccessPoint"
				.equals(resourceType)) {
			try {
				fis = new FileInputStream(RSAP13);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + RSAP13 + " ***",
						e);
			}
		} else
			throw new InvokerException("*** Test7: Illegal value for resource type: "
					+ resourceType + "***");



		// This runs before the try below, so only parsing is guarded by the close in finally.
		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter,
				propertiesToRetrieve);

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);

		List<ResourceInstance> resources;
		try {
			resources = DSCLIParser.parseResources(reader, propIds,
					ResourceInstance.ResourceLayer.DCM);
		} finally {
			// The file is closed as soon as parsing ends, so matching below works on the list
			// already in memory.
			closeQuietly(reader);
		}

		for (ResourceInstance resource2 : resources) {
			resource = resource2;
			DDFResult_Validation result = RuleUtils.matchResource(resource,
					propertiesToFilter);
			// Only return code 0 keeps a resource. Example: four parsed instances with codes 0, 2,
			// 0, 1 leave a two-element array; all non-zero gives null.
			if (result.getReturnCode() == 0)
				filteredResources.add(resource);
		}

		return (filteredResources != null && !filteredResources.isEmpty()) ? filteredResources
				.toArray(new ResourceInstance[0]) : null;
	}

	/**
	 * Single-resource lookups always yield null.
	 */
	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType)
			throws InvokerException {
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

	/**
	 * The ME queries return empty arrays, and getRelatedResources below does the same.
	 */
	@Override
	public RelationshipInstance[] getMERelationships(String relType, String srcType,
			String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			Set<List<Condition>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}

	/**
	 * The discovery, removal and access operations return null, and getDiscoverProgress always
	 * returns 0.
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
