/*
 * Checks two cross-layer Fan rules, DCM to ME and ME to DCM, by comparing the generated text
 * report with a stored one. The test class is its own IDSInvoker: both DCMRetreive and MERetreive
 * wrap it, so the rules read DCM resources through getResources and ME resources through
 * getMEResources, each parsed from a fixture text file and narrowed by the property filter. Each
 * test sets the retrievers in DDFCache, registers the rule list, executes rule 1 then rule 2, and
 * only then generates the report. The second test differs from the first only in building its
 * resource records with no properties to sync.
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
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.MERetreive;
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
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Unit Test for a Cross Layer Rule with several Action Plans.
 */
public class CrossLayerActionPlanTest extends ConsistencyTestCase implements IDSInvoker {

	/**
	 * DCM-layer Fan fixture in DSCLIParser format, read by getResources; the relative path is
	 * resolved against the working directory.
	 */
	private static final String FAN_DCM_RESOURCES = "TestPackage/unit_tests/test7/Fan_dcm.txt";
	/**
	 * ME-layer Fan fixture in DSCLIParser format, read by getMEResources.
	 */
	private static final String FAN_ME_RESOURCES = "TestPackage/unit_tests/test7/Fan_me.txt";
    
	/**
	 * Expected report for testDCM2MESync; only the text from STRING_STARTING_COMPARISON onward is
	 * compared.
	 */
	private static final String REFERENCED_REPORT_FILE_NAME_1 = "TestPackage/unit_tests/test7/07142011_102935_rules.txt";
	/**
	 * Expected report for testDCM2MEExistance, compared the same way.
	 */
	private static final String REFERENCED_REPORT_FILE_NAME_2 = "TestPackage/unit_tests/test7/07142011_131118_rules.txt";
	/**
	 * Marker where the compared text starts; trimHeader cuts at its first occurrence, so a report
	 * without it makes substring(-1) throw StringIndexOutOfBoundsException.
	 */
	protected static final String STRING_STARTING_COMPARISON = "Result summary";


    /**
     * Static and shared by both record builders, which read it at call time; testDCM2MEExistance
     * sets it to null for the duration of its builds.
     */
    private static String [] propertiesToSync = {"ChangedDate", "Guid", "SourceTokens", "DeviceID", "Protocols"};


	public void testDCM2MESync() throws Exception{
        // Both retrievers wrap this test object, so every resource or relationship lookup the
        // rules make comes back to the IDSInvoker methods below.
        DDFCache.setDCMRetreive(new DCMRetreive(this));
        DDFCache.setMERetreive(new MERetreive(this));
		
		// the rules
		List<RuleRecord> list =  new ArrayList<RuleRecord>();

		RuleRecord rule = createDcmToMERuleRecrod();
        list.add(rule);
        rule = createMEtoDcmRuleRecrod();
        list.add(rule);


        // The same list is registered in DDFCache, then each rule is executed in list order, rule
        // 1 before rule 2.
        DDFCache.setRules(list);
        list.get(0).execute(null);
        list.get(1).execute(null);


		// generate the report 
		ConsistencyReport report = new ConsistencyRuleTextReport();
		// The report is written under the reports folder of DIRECTORY_PATH_DEFAULT;
		// getLastReportFileName then names the file just written.
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		String currentReport = readFile(ConsistencyRuleTextReport.getLastReportFileName());
		String reportToCompareTo = readFile(REFERENCED_REPORT_FILE_NAME_1);
		
		//compare only starting from validation results and not the header
		currentReport = trimHeader(currentReport);
		reportToCompareTo = trimHeader(reportToCompareTo);
		Assert.assertEquals(currentReport,reportToCompareTo);
		
	}
	
	/**
	 * Same as the test above, but now we don't care about the values match, just if the resources exist in both layers
	 * @throws Exception
	 */
	public void testDCM2MEExistance() throws Exception{
        DDFCache.setDCMRetreive(new DCMRetreive(this));
        DDFCache.setMERetreive(new MERetreive(this));
		
		// the rules
		List<RuleRecord> list =  new ArrayList<RuleRecord>();

        // The shared array is saved and nulled so both records built below get null properties to
        // sync.
        String [] savedPropertiesToSync = propertiesToSync;
        propertiesToSync = null;
		RuleRecord rule = createDcmToMERuleRecrod();
        list.add(rule);
        rule = createMEtoDcmRuleRecrod();
        list.add(rule);
        // Restored right after the builds, so the static field keeps its value for any test that
        // runs later in the same JVM.
        propertiesToSync = savedPropertiesToSync;


        DDFCache.setRules(list);
        list.get(0).execute(null);
        list.get(1).execute(null);


		// generate the report 
		ConsistencyReport report = new ConsistencyRuleTextReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		String currentReport = readFile(ConsistencyRuleTextReport.getLastReportFileName());
		String reportToCompareTo = readFile(REFERENCED_REPORT_FILE_NAME_2);
		
		//compare only starting from validation results and not the header
		currentReport = trimHeader(currentReport);
		reportToCompareTo = trimHeader(reportToCompareTo);
		Assert.assertEquals(currentReport,reportToCompareTo);
		
	}


	/**
	 * Read the contents of a text file into a string.
	 * @param filename
	 * @return the file contents
	 * @throws IOException
	 */
	public String readFile( String filename ) throws IOException
	{
		File f = new File( filename );
		FileReader rd = new FileReader(f);
		// The buffer has f.length() chars, the file size in bytes, and one read call fills it; new
		// String(buf) uses the whole buffer.
		char [] buf = new char[(int)f.length()];
		rd.read(buf);
		rd.close();
		return new String(buf);
	}


	/**
	 * Trim the report header starting with the summary.	 
	 */
	public String trimHeader(String str){
		return str.substring(str.indexOf(STRING_STARTING_COMPARISON));
	}



	/**
	 * Set up the rules
	 */
	private RuleRecord createDcmToMERuleRecrod(){
        // Type DCM_ME with number 2 in the sibling builder; each builds one Fan record with no
        // filter.
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_ME, 1);
        rule.setDescription("Every Fan object in DCM should have a corresponding one in ME");

        rule.setRecord(1, new ResourceRecord("Fan", (FilterRecord) null, null));
		// Whatever propertiesToSync holds at this moment, including null, is handed to record 1.
		rule.getRecord(1).setPropertiesToSync(propertiesToSync);

        return rule;
	}
		
	private RuleRecord createMEtoDcmRuleRecrod(){
        RuleRecord rule = new RuleRecord(RuleRecord.RuleType.ME_DCM, 2);
        rule.setDescription("Every Fan object in ME should have a corresponding one in DCM");

        rule.setRecord(1, new ResourceRecord("Fan", (FilterRecord) null, null));
		rule.getRecord(1).setPropertiesToSync(propertiesToSync);
        return rule;
	}
	
	/**
	 * No relationships exist in either layer for these rules, so the relationship lookups return
	 * empty arrays rather than null.
	 */
	public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException{
		return new RelationshipInstance[0];
	}

	public ResourceInstance getMEResource(String pResourceType, long pOID)	throws InvokerException {
		return null;
	}

	/**
	 * Opens the ME fixture, parses only the properties named by the filter and retrieve lists,
	 * keeps resources whose match return code is 0, and returns null instead of an empty array
	 * when none is kept.
	 */
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber,
			String pResourceType, Set<List<Condition>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		FileInputStream fis;
		
		try {
			fis = new FileInputStream(FAN_ME_RESOURCES);
		} catch (FileNotFoundException e) {
			// A missing fixture surfaces as an InvokerException carrying the path and the original
			// exception.
			throw new InvokerException("*** Unable to open  " + FAN_ME_RESOURCES + " ***", e);
		}
		
		List<ResourceInstance> resources;
		try {
			// The parser is limited to the property ids needed both to test the filter and to fill
			// pPropertiesToRetrieve.
			Set<String> propIds = RuleUtils.toPropIdSet(pPropertiesToFilter, pPropertiesToRetrieve);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			resources = DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.ME);
		} finally {
			// Closing the file stream in finally also releases the reader wrappers, and runs even
			// when parsing throws.
			closeQuietly(fis);
		}
		for (ResourceInstance resource: resources){
			DDFResult_Validation result = RuleUtils.matchResource(resource, pPropertiesToFilter);
			if (result.getReturnCode()==0)
				filteredResources.add(resource);
		}
		
		if (pCollectTotalScanned){
			// The scanned total is the kept count, not the parsed count: with 5 parsed and 3
			// matching, 3 is recorded for pRuleNumber.
			ReportFactory.setTotalScannedResources(pRuleNumber, filteredResources.size());
		}
	
		// An empty result is returned as null, the same as coreGetResources does.
		return (filteredResources != null && !filteredResources.isEmpty())?filteredResources.toArray(new ResourceInstance[0]):null;
	}

	public RelationshipInstance[] getRelationships(String pRelType, String pSrcType, String pTrgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	public ResourceInstance getResource(String pResourceId, String pResourceType) throws InvokerException {
		return null;
	}

	/**
	 * DCM counterpart of getMEResources on the DCM fixture; only the property filter of pFilter is
	 * applied, and any relationship part of the filter is not consulted here.
	 */
	public ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType,	FilterRecord pFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		// A null FilterRecord gives a null property filter, which is passed as is to toPropIdSet
		// and matchResource.
		Set<List<Condition>> pPropertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		FileInputStream fis;
		
		try {
			fis = new FileInputStream(FAN_DCM_RESOURCES);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + FAN_DCM_RESOURCES + " ***", e);
		}
		
		List<ResourceInstance> resources;
		try {
			Set<String> propIds = RuleUtils.toPropIdSet(pPropertiesToFilter, pPropertiesToRetrieve);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			resources = DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
		} finally {
			closeQuietly(fis);
		}
		for (ResourceInstance resource: resources){
			DDFResult_Validation result = RuleUtils.matchResource(resource, pPropertiesToFilter);
			if (result.getReturnCode()==0)
				filteredResources.add(resource);
		}
		
		if (pCollectTotalScanned){
			ReportFactory.setTotalScannedResources(pRuleNumber, filteredResources.size());
		}
	
		// Null rather than an empty array when nothing passes the filter.
		return (filteredResources != null && !filteredResources.isEmpty())?filteredResources.toArray(new ResourceInstance[0]):null;
	}

	/**
	 * The remaining invoker operations return null, 0 or do nothing; only the resource and
	 * relationship lookups above carry data.
	 */
	public DDFResult discover(String ipAddress) throws InvokerException {
		return null;
	}

	public DDFResult removeResource(String[] resourceId) throws InvokerException {
		return null;
	}

	public DDFResult discover(String[] identifiers, String arg) throws InvokerException {
		return null;
	}

	public DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
		return null;
	}

	public int getDiscoverProgress(String stdout) throws InvokerException {
		return 0;
	}

	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {
		
	} 

	public DDFResult accesssystem(String ipAddress, String username, String password) throws InvokerException {
		return null;
	}

	/**
	 * Returns an empty array rather than null, like the relationship lookups.
	 */
	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
