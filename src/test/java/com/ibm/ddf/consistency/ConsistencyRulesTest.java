/*
 * Checks the consistency-rule code against an in-memory DCM layer. It parses a small rule file and
 * the shipped rule files with XMLRuleParser, runs a ConsistencyModule and inspects what
 * ReportFactory recorded, writes a text report and feeds it back into a diff report, and runs
 * QueryActionPlan queries. setUp fills DDFCache with the message bundle, property types, version
 * properties and a DCMRetreive over this test's Server before each test. The nested Server answers
 * getResources by resource type, keeps the resources that pass the rule filter through
 * RuleUtils.matchResource, and returns one fixed runsOn relationship from osa to the single
 * server.
 */
package com.ibm.ddf.consistency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ddf.DDFService;
import com.ibm.ddf.consistency.query.PropertyExpression;
import com.ibm.ddf.consistency.query.QueryActionPlan;
import com.ibm.ddf.consistency.query.QueryParser;
import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.consistency.rule.XMLRuleParser;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFUtilities;

/**
 * The consistency rules: the rule files as the parser reads them, a rule run finding an
 * inconsistency in the resources of the DCM layer, its text report read back by the diff report,
 * and a query run. The resources come from an in-memory invoker registered in DDFCache, as the
 * connection registers the server's.
 */
public class ConsistencyRulesTest {

	/**
	 * The rule file read by both parse and the module; the first test pins its contents to the two
	 * rules 2.DCM_DCM and 9.DCM_ME.
	 */
	private static final String TEST_RULES = "src/test/resources/consistency/rules.xml";

	/**
	 * A fresh folder for each test: the module's reports are redirected into it, and the
	 * hand-written earlier report is created in it.
	 */
	@Rule
	public TemporaryFolder reports = new TemporaryFolder();

	/**
	 * JUnit builds one test instance per test method, so each test gets new osa, osb and osc
	 * objects; the identity checks on them work because DCMRetreive hands back these same objects.
	 */
	private final Server server = new Server();

	@Before
	public void setUp() throws Exception {
		DDFCache.setMri(ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages"));
		DDFCache.setConfPropertyTypesProps(DDFUtilities.loadProps(DDFService.confPropertyTypesFilepath));
		DDFCache.setDDFVersionProps(DDFUtilities.loadProps("resources/version.properties"));
		// The rules take their retriever when they are parsed, so it is registered first.
		DDFCache.setDCMRetreive(new DCMRetreive(server));
		// ReportFactory is used through static methods and keeps results by rule id and query id,
		// so it is reset here; otherwise a previous run's resources or scanned counts could
		// satisfy this test's assertions.
		ReportFactory.resetReportFactory();
		// Reset because the diff check later asserts that the return code is still 0 after
		// reporting.
		DDFCache.setReturnCode(0);
	}

	@Test
	public void parserReadsIdsTypesFlagsAndConditions() throws Exception {
		Map<String, RuleRecord> rules = parse(TEST_RULES);
		// parse keys a TreeMap by display id, so the order is lexical string order: "2.DCM_DCM"
		// sorts before "9.DCM_ME", and a "10.x" would sort before both.
		assertEquals(Arrays.asList("2.DCM_DCM", "9.DCM_ME"), new ArrayList<String>(rules.keySet()));

		RuleRecord inLayer = rules.get("2.DCM_DCM");
		// The numeric id packs the display number and the type: display number times ID_FACTOR
		// plus the RuleType ordinal, here 2 * ID_FACTOR + DCM_DCM.ordinal().
		assertEquals(2 * RuleRecord.ID_FACTOR + RuleRecord.RuleType.DCM_DCM.ordinal(), inLayer.getId().intValue());
		assertFalse(inLayer.isDisabled());
		// op="not": every AccessState but Locked passes the filter
		Condition filter = only(inLayer.getRecord(1).getFilter().getPropFilter());
		// The filter's single condition is evaluated directly against one property built by prop,
		// with no resource involved.
		assertFalse(filter.evaluate(prop("AccessState", "Locked")));
		assertTrue(filter.evaluate(prop("AccessState", "Unlocked")));
		assertEquals("Server", inLayer.getRecord(2).getResourceType());
		assertEquals("runsOn", inLayer.getRelationshipRecord().getRelatiohshipType());

		RuleRecord crossLayer = rules.get("9.DCM_ME");
		assertTrue(crossLayer.isDisabled());
		assertEquals("6.2.1", crossLayer.getMinDirectorVersion());
		// the "and" block is one list of two conditions that must both hold
		List<Condition> and = crossLayer.getRecord(1).getVerifier().iterator().next();
		assertEquals(1, crossLayer.getRecord(1).getVerifier().size());
		assertEquals(2, and.size());
		// The second condition of the and-block carries the reserved value SMDF_DEFINED rather
		// than a literal value.
		assertEquals(Condition.ReservedValues.SMDF_DEFINED, and.get(1).getReserved());
		// The properties to sync come back as an array in the order the file lists them.
		assertEquals(Arrays.asList("Name", "AccessState"), Arrays.asList(crossLayer.getRecord(1).getPropertiesToSync()));
	}

	@Test
	public void shippedRuleFilesLoadEveryRule() throws Exception {
		// a condition on a property that property_types.properties does not declare drops its rule
		assertEquals(Arrays.asList("1.DCM_ME", "3.DCM_ME", "4.DCM_DCM", "5.DCM_DCM", "7.DCM_DCM"),
				new ArrayList<String>(parse("resources/consistency/rules.xml").keySet()));
		// Only the count is checked; because parse keys the map by display id, rules that share a
		// display id would count once.
		assertEquals(6, parse("resources/consistency/cmm-rules.xml").size());
	}

	@Test
	public void ruleRunFlagsTheInconsistentResourceAndTheDiffReadsItsReportBack() throws Exception {
		// The rules are loaded while the module is constructed, and a load result of 0 is
		// expected; the run then uses the DCMRetreive registered in setUp.
		ConsistencyModule module = new ConsistencyModule(TEST_RULES);
		assertEquals(0, module.getLoadRulesResult());
		IDDFConsistencyResult result = module.executeRules(null);

		// The module leaves its rules in DDFCache, and the first one is expected to be the enabled
		// in-layer rule.
		RuleRecord rule = DDFCache.getRules().get(0);
		assertEquals("2.DCM_DCM", rule.getDisplayId());
		assertFalse(result.isConsistent());
		// osb runs on no server; osc has none either but is Locked, so the filter leaves it out
		assertTrue(ReportFactory.isRuleContainingResourceInstance(rule.getId(), server.osb));
		assertFalse(ReportFactory.isRuleContainingResourceInstance(rule.getId(), server.osa));
		assertFalse(ReportFactory.isRuleContainingResourceInstance(rule.getId(), server.osc));
		assertEquals(2, ReportFactory.getTotalScannedResources(rule.getId()));

		// Redirects the reports into the temporary folder before any report is generated.
		module.overrideReportsFolder(reports.getRoot().getPath());
		String text = report(module, new ConsistencyRuleTextReport());
		String report = new String(Files.readAllBytes(new File(text).toPath()), "UTF-8");
		// Each error line pairs the DDF7 message with the rule id and the resource GUID, for osb
		// "<DDF7 text> <id>_0B".
		assertTrue(report.contains(DDFCache.getMri().getString("DDF7") + " " + rule.getId() + "_0B"));

		// the same report as the previous one: every error is read back, so nothing changed
		ConsistencyRuleDiffReport diff = new ConsistencyRuleDiffReport();
		// The diff report reads the text report written just above as its previous state.
		diff.setPreviousReport(text);
		String diffText = new String(Files.readAllBytes(new File(report(module, diff)).toPath()), "UTF-8");
		// The diff text is passed as the assertion message, so a failure shows what the diff
		// produced.
		assertTrue(diffText, diffText.contains("No change in the Director Server state"));
		assertEquals(0, DDFCache.getReturnCode());

		// an earlier report's entry without a Layer attribute is read back too
		File earlier = reports.newFile("earlier.txt");
		// A hand-written one-line previous report for osb with Name and Type but no Layer; this
		// part passes when report() gets a path back for the diff.
		Files.write(earlier.toPath(), (DDFCache.getMri().getString("DDF7") + " " + rule.getId() + "_0B Name: osb Type: OperatingSystem\n").getBytes("UTF-8"));
		diff = new ConsistencyRuleDiffReport();
		diff.setPreviousReport(earlier.getPath());
		report(module, diff);
	}

	@Test
	public void queryMatchesArrayElementAndValue() throws Exception {
		assertEquals(Collections.singleton(server.osb), query("IPv4Address array-contains 10.0.0.3"));
		// osc is the only Locked operating system, so equality on AccessState returns only osc.
		assertEquals(Collections.singleton(server.osc), query("AccessState = Locked"));
		// a value holding OR or AND is one word, not a relation
		assertEquals("FORWARDED", ((PropertyExpression) QueryParser.parse(null, "AccessState = FORWARDED")).getPropValue());
	}

	/**
	 * Runs the query under query id 1 with the Server as the invoker, then reads its resource set
	 * back from ReportFactory under the same id.
	 */
	private Set<ResourceInstance> query(String text) throws Exception {
		QueryActionPlan.execute(new QueryRecord("OperatingSystem", 1, text, text), server);
		return ReportFactory.getQueryResourceSet(1);
	}

	/**
	 * generateReports maps each report object to the path it wrote; the lookup uses the same
	 * object, and a missing path fails the test here.
	 */
	private static String report(ConsistencyModule module, ConsistencyReport report) throws Exception {
		String path = module.generateReports(Collections.singletonList(report)).get(report);
		assertNotNull(path);
		return path;
	}

	/**
	 * Keyed by display id, so a later rule with the same display id replaces an earlier one.
	 */
	private static Map<String, RuleRecord> parse(String file) throws Exception {
		Map<String, RuleRecord> rules = new java.util.TreeMap<String, RuleRecord>();
		try (FileInputStream in = new FileInputStream(file)) {
			for (RuleRecord rule : XMLRuleParser.parseRules(in)) {
				rules.put(rule.getDisplayId(), rule);
			}
		}
		return rules;
	}

	/**
	 * Asserts that the condition set holds exactly one list with exactly one condition, that is, a
	 * single condition with no and/or grouping.
	 */
	private static Condition only(Set<List<Condition>> conditions) {
		assertEquals(1, conditions.size());
		List<Condition> list = conditions.iterator().next();
		assertEquals(1, list.size());
		return list.get(0);
	}

	private static ResourceProperty prop(String name, Object value) {
		try {
			// String[] values get the STRINGARRAY type and everything else STRING; the checked
			// ResourceException becomes an AssertionError, so callers such as the field
			// initializers need no throws clause.
			return new ResourceProperty(name, value, value instanceof String[] ? ResourceProperty.STRINGARRAY : ResourceProperty.STRING);
		} catch (ResourceException e) {
			throw new AssertionError(e);
		}
	}

	/** The DCM layer of a server with three operating systems, one of them running on a server. */
	private static class Server implements IDSInvoker {
		/**
		 * The GUIDs 0A, 0B and 0C are what the relationship and the report lines refer to; osb is
		 * the only one with two addresses.
		 */
		final ResourceInstance osa = os("osa", "0A", "Unlocked", "10.0.0.1");
		final ResourceInstance osb = os("osb", "0B", "Unlocked", "10.0.0.2", "10.0.0.3");
		final ResourceInstance osc = os("osc", "0C", "Locked", "10.0.0.4");
		final Map<String, ResourceInstance[]> byType = new HashMap<String, ResourceInstance[]>();

		Server() {
			byType.put("OperatingSystem", new ResourceInstance[] { osa, osb, osc });
			// GUID 1A is the target of the one runsOn relationship that getRelationships returns.
			byType.put("Server", new ResourceInstance[] { new ResourceInstance("srv", "1A", "Server",
					ResourceInstance.ResourceLayer.DCM) });
		}

		/**
		 * Because ips is varargs, an operating system with a single address still gets a String[]
		 * and is therefore typed STRINGARRAY.
		 */
		private static ResourceInstance os(String name, String guid, String access, String... ips) {
			ResourceInstance os = new ResourceInstance(name, guid, "OperatingSystem", ResourceInstance.ResourceLayer.DCM);
			try {
				os.setProperty(prop("AccessState", access));
				os.setProperty(prop("IPv4Address", ips));
			} catch (ResourceException e) {
				throw new AssertionError(e);
			}
			return os;
		}

		public ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleId, String pResourceType,
				FilterRecord pResourceFilter, ResourceProperty[] pProperty) {
			List<ResourceInstance> matched = new ArrayList<ResourceInstance>();
			// An unknown resource type yields an empty array instead of a lookup failure.
			for (ResourceInstance resource : byType.getOrDefault(pResourceType, new ResourceInstance[0])) {
				// A return code of 0 from matchResource counts as a match; the resource is then
				// kept.
				if (RuleUtils.matchResource(resource, pResourceFilter, null, null).getReturnCode() == 0) {
					matched.add(resource);
				}
			}
			if (pCollectTotalScanned) {
				// The count is stored after filtering, which is why the rule run expects 2 scanned
				// resources rather than 3.
				ReportFactory.setTotalScannedResources(pRuleId, matched.size());
			}
			return matched.toArray(new ResourceInstance[0]);
		}

		public RelationshipInstance[] getRelationships(String pRelationshipType, String pSourceType, String pTargetType) {
			// The source and target types are ignored; any runsOn request gets the same single
			// osa-to-server link.
			if (!"runsOn".equals(pRelationshipType)) {
				return new RelationshipInstance[0];
			}
			return new RelationshipInstance[] { new RelationshipInstance("runsOn", "OperatingSystem", "0A", "Server", "1A") };
		}

		/**
		 * The ME lookups and the single-resource lookups return null or empty arrays, every
		 * operation that would change the server throws InvokerException, and discovery progress
		 * always reports 100.
		 */
		public ResourceInstance getResource(String pResourceType, String pResourceName) { return null; }
		public ResourceInstance getMEResource(String pResourceType, long pResourceId) { return null; }
		public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleId, String pResourceType,
				Set<List<Condition>> pPropFilter, ResourceProperty[] pProperty) { return new ResourceInstance[0]; }
		public RelationshipInstance[] getMERelationships(String pRelationshipType, String pSourceType, String pTargetType) {
			return new RelationshipInstance[0];
		}
		public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
				String pTgtType, ResourceProperty[] pPropertiesToRetrieve) { return new ResourceInstance[0]; }
		public DDFResult removeResource(String[] pResourceNames) throws InvokerException { throw new InvokerException("read only"); }
		public DDFResult removeMepResource(ResourceProperty pKeyValue) throws InvokerException { throw new InvokerException("read only"); }
		public DDFResult discover(String pResourceName) throws InvokerException { throw new InvokerException("read only"); }
		public DDFResult discover(String[] pContainerName, String option) throws InvokerException { throw new InvokerException("read only"); }
		public int getDiscoverProgress(String pTaskID) { return 100; }
		public void deleteDiscoverIDRecord(String pTaskID) { }
		public DDFResult accesssystem(String pSystemIP, String pSystemName, String pContainerType) throws InvokerException {
			throw new InvokerException("read only");
		}
	}
}
