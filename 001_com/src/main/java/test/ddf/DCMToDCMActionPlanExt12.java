/*
 * Executes a DCM_DCM_EXTENDED1 rule against the ext12 fixtures and asserts that exactly one
 * OperatingSystem instance, identified by name and GUID, is recorded for rule 1. The class serves
 * as its own IDSInvoker: the test installs a DCMRetreive wrapping it into DDFCache before execute.
 * Resource and relationship queries are answered by parsing text files under
 * TestPackage/unit_tests/ext12. Every other invoker operation returns a fixed null, zero or empty
 * value.
 */
package test.ddf;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.Condition;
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

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class DCMToDCMActionPlanExt12 extends ConsistencyTestCase 
		implements IDSInvoker{

	/**
	 * These are relative paths resolved against the process working directory when opened, so the
	 * test depends on where it is launched from.
	 */
	private static final String OPERATINGSYSTEM_RESOURCES12 = "TestPackage/unit_tests/ext12/os.out";
	private static final String OS_RSAP_RELATIONSHIPS12 = "TestPackage/unit_tests/ext12/rel_os_rsap.out";
	private static final String RSAP12 = "TestPackage/unit_tests/ext12/rsap.out";
	/**
	 * These are the same host name and GUID as in the ext11 test, so the ext12 fixtures must still
	 * produce that instance as the single recorded one.
	 */
	private static final String FAILED_RESOURCE_NAME1 = "os-host-1.example";
	private static final String FAILED_RESOURCE_GUID1 = "06D7F10F83123FD093F040ED1764FB9E";

	public void testDCMDCMRulesExt12() throws Exception {
		// This swaps the global retriever in DDFCache; doing it after execute would leave the rule
		// reading through whatever retriever was installed before.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		
		RuleRecord rule = createDcmToDcmRuleRecrod();
		// The arguments passed are null; the checks that follow inspect ReportFactory state
		// recorded under the rule's id rather than a return value.
		rule.execute(null);

		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(), new ResourceInstance(
				FAILED_RESOURCE_NAME1, FAILED_RESOURCE_GUID1,
				"OperatingSystem", ResourceInstance.ResourceLayer.DCM)));
		// The count check catches over-reporting: if a second OperatingSystem were also recorded,
		// the containment check above would still pass but this one would fail.
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(rule.getId().intValue()) == 1);
	}

	private RuleRecord createDcmToDcmRuleRecrod() {
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM_EXTENDED1, 6);
		// The id is set explicitly because both ReportFactory queries are keyed by rule.getId().
		rule.setId(1);
		rule.setRecord(1, new ResourceRecord("OperatingSystem", (FilterRecord) null, null));
		return rule;
	}

	/**
	 * Every call reads the same relationship fixture whatever type names are requested; a missing
	 * file is reported as an InvokerException that wraps the FileNotFoundException.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType,
			String trgType) throws InvokerException {

		FileInputStream fis;
		try {
			fis = new FileInputStream(OS_RSAP_RELATIONSHIPS12);
		} catch (FileNotFoundException e) {
			throw new InvokerException(
					"*** Unable to open  " + OS_RSAP_RELATIONSHIPS12 + " ***", e);
		}
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<RelationshipInstance> relationships;
		try {
			relationships = DSCLIParser.parseRelationships(reader);
		} finally {
			// Closing the outer BufferedReader also closes the InputStreamReader and
			// FileInputStream it wraps, so one close in finally releases the file even when
			// parsing fails.
			closeQuietly(reader);
		}

		// No relationships, whether the parser returns null or an empty list, is signalled by
		// null.
		return (relationships != null && !relationships.isEmpty()) ? relationships
				.toArray(new RelationshipInstance[0]) : null;
	}

	/**
	 * Returns the parsed resources of the requested type that pass the property conditions, or
	 * null when none do; the boolean and int parameters play no part.
	 */
	@Override
	public ResourceInstance[] getResources(boolean bool, int number,
			String resourceType, FilterRecord pFilter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		// With no FilterRecord, the condition set stays null, and that null is what both
		// property-id collection and matching receive.
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();
		ResourceInstance resource;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		FileInputStream fis;
		// The string literal is the receiver, so a null resourceType falls through to the
		// exception instead of throwing NullPointerException.
		if ("OperatingSystem".equals(resourceType)) {
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES12);
			} catch (FileNotFoundException e) {
				throw new InvokerException(
						"*** Unable to open  " + OPERATINGSYSTEM_RESOURCES12 + " ***",
						e);
			}
		} else if ("RemoteServiceAccessPoint"
				.equals(resourceType)) {
			try {
				fis = new FileInputStream(RSAP12);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + RSAP12 + " ***",
						e);
			}
		} else
			throw new InvokerException("*** Test7: Illegal value for resource type: "
					+ resourceType + "***");



		try {
			// The property ids come from both the filter conditions and the requested properties,
			// so the parser keeps every value matchResource will need to compare.
			Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter,
					propertiesToRetrieve);

			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);

			List<ResourceInstance> resources = DSCLIParser.parseResources(reader, propIds,
					ResourceInstance.ResourceLayer.DCM);

			// The filtering loop runs inside the try, so the file stays open until matching
			// finishes and is closed afterwards even if matchResource throws.
			for (ResourceInstance resource2 : resources) {
				resource = resource2;
				DDFResult_Validation result = RuleUtils.matchResource(resource,
						propertiesToFilter);
				// Any non-zero return code drops the resource; for instance, two parsed instances
				// with codes 0 and 1 leave a one-element result.
				if (result.getReturnCode() == 0)
					filteredResources.add(resource);
			}
		} finally {
			closeQuietly(fis);
		}

		// filteredResources is created at the start and only appended to, so the empty check alone
		// decides between an array and null.
		return (filteredResources != null && !filteredResources.isEmpty()) ? filteredResources
				.toArray(new ResourceInstance[0]) : null;
	}

	/**
	 * Direct lookup by id or OID always returns null here, so code under test that calls it gets
	 * no resource back.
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
	 * The ME queries return zero-length arrays rather than null, so callers iterating them simply
	 * see no data.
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

	/**
	 * Progress is always 0; the discover, remove and access methods all return null without side
	 * effects.
	 */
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

	/**
	 * The related-resource query ignores its arguments and returns an empty array.
	 */
	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
