/*
 * Runs FixerManager.fix for the rule id "5.DCM_DCM" against resources read from a canned file
 * rather than a live server. setUp does the base connection first, then puts a DummyInvoker into
 * DDFCache and builds a DCMRetreive around it. It also asks the product instance for its
 * consistency module, so the fixer finds the cached invoker and an initialized module.
 * DummyInvoker parses the file, keeps only resources that match the filter, and can record scan
 * totals in ReportFactory.
 */
package test.ddf.fix;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.consistency.fix.FixerManager;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.DDFResult_Validation;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.cli.DSCLIParser;
import com.ibm.ddf.invokers.cli.DSOriginCLIInvoker;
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

import test.ddf.ConsistencyTestCase;

public class FixerManagerTest extends FixTestCase {

	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/fixtest/faked_os.out";
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Wraps the command client DDFCache holds after the base setup, so this must stay after
		// super.setUp().
		DSCLIInvoker ourInvoker = new DummyInvoker(DDFCache.getCommandClient());
		DDFCache.setDSCLIInvoker(ourInvoker);
		DCMRetreive ourDCMRetrieve = new DCMRetreive(ourInvoker);
		DDFCache.setDCMRetreive(ourDCMRetrieve);
		// Done last so the module is set up after the dummy invoker and retriever are already
		// cached.
		DDFFactory.getInstance().getProductSolutionInstance().getConsistencyModule(null); // initialize consistency module
	}	

	public void testFixerManager() throws Exception {
		FixerManager.fix(null, "5.DCM_DCM", false);
	}

	/**
	 * Inner, non-static class; each call to getResources opens the file again and parses it from
	 * the start.
	 */
	public class DummyInvoker extends DSOriginCLIInvoker {
		public DummyInvoker(ICommandClient pClient) {
			super(pClient);
		}
		@Override
		public ResourceInstance[] getResources(boolean bool, int number,
				String resourceType,
				FilterRecord pFilter,
				ResourceProperty[] propertiesToRetrieve)
				throws InvokerException {
		// A null filter stays null and is passed to both toPropIdSet and matchResource.
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();
	        List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
			FileInputStream fis;
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES + " ***", e);
			}
	
			// Parsing keeps only the property ids collected from the filter conditions and the
			// requested properties.
			Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);
			
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			List<ResourceInstance> resources;
			try {
				resources = DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
			} finally {
				// Closing the reader also closes the stream under it, and finally does this even
				// when parsing throws.
				ConsistencyTestCase.closeQuietly(reader);
			}
			
			// Match the resources with the validation rule properties
			for (ResourceInstance resource : resources) {
				DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);
				
				// A return code of 0 is the only result that keeps a resource; any other code
				// drops it.
				if (result.getReturnCode() == 0) 
					filteredResources.add(resource);	
			}	
			
			// When bool is true, ReportFactory records number together with the count of resources
			// that passed the filter.
			if (bool)
				ReportFactory.setTotalScannedResources(number, filteredResources.size());
			
			// Callers get null, not an empty array, when no resource passed the filter.
			return (filteredResources != null && !filteredResources.isEmpty()) 
					? filteredResources.toArray(new ResourceInstance[0]) : null;
		}
	}

	/**
	 * Returns an empty array whatever arguments are passed.
	 */
	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
