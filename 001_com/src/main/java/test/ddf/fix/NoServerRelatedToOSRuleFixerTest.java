/*
 * Tests NoServerRelatedToOSRuleFixer, with the test class as its own IDSInvoker. The test reads
 * the operating-system resources from a canned file, asking for Guid and both IPv4 address
 * properties. It hands them to the fixer with an empty second list and this object as both
 * invokers. The invoker methods make no server calls. Most return null, 0 or empty arrays,
 * discover by identifiers returns a new empty DDFResult, and removeMepResource pauses ten seconds
 * before returning null.
 */
package test.ddf.fix;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.fix.NoServerRelatedToOSRuleFixer;
import com.ibm.ddf.consistency.rule.DDFResult_Validation;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIParser;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import test.ddf.ConsistencyTestCase;

public class NoServerRelatedToOSRuleFixerTest extends FixTestCase implements IDSInvoker {

    /**
     * Used only to log an interrupted pause in removeMepResource.
     */
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/fixtest/os.out";

	public void testNoServerRelatedToOSRuleFixer() throws Exception {
		// With no filter, every resource in the file is returned; Arrays.asList then gives the
		// fixer a fixed-size list backed by this array.
		ResourceInstance resources[] = this.getResources(false, 0, null, null, new ResourceProperty[]{new ResourceProperty("Guid"), new ResourceProperty("IPv4Address"), new ResourceProperty("DDF_IPv4Address")});

		(new NoServerRelatedToOSRuleFixer(createRuleRecrod(), Arrays.asList(resources), new ArrayList<ResourceInstance>(), this, this)).execute(null);
	}

	private RuleRecord createRuleRecrod() {
		// Builds a DCM_DCM rule record with the number 4 for this fixer.
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 4);
		return rule;
	}

	@Override
	public RelationshipInstance[] getRelationships(String relType,
			String srcType, String trgType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	@Override
	public ResourceInstance[] getResources(boolean bool, int number,
			String resourceType, FilterRecord pFilter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();

		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		FileInputStream fis;
		try {
			fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES + " ***", e);
		}

		// The property-id set and readers are built inside try, so the file stream is closed in
		// finally even if one of those steps throws.
		List<ResourceInstance> resources;
		try {
			Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);

			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			resources = DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
		} finally {
			// Closes the file stream directly; the reader wrappers hold no other resource.
			ConsistencyTestCase.closeQuietly(fis);
		}

		// A resource is kept only when matchResource returns code 0; bool and number are not used.
		for (ResourceInstance resource : resources) {
			DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);

			if (result.getReturnCode() == 0) 
				filteredResources.add(resource);	
		}	

		// Returns null, not an empty array, when no resource matched.
		return (filteredResources != null && !filteredResources.isEmpty()) 
				? filteredResources.toArray(new ResourceInstance[0]) : null;
	}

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
		return new ResourceInstance[0];
	}

	@Override
	public DDFResult discover(String ipAddress) throws InvokerException {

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
		// Unlike the other stubs, returns a non-null empty result, so callers reading a result
		// from this discover call get an object instead of null.
		return new DDFResult();
	}

	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty)
			throws InvokerException {

	    // Pause before each removal
	    try {
            // Waits 10000 ms, ten seconds, on every call, so a run that removes n entries spends
            // at least 10n seconds here.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; it is logged as a warning and the method still
            // returns null.
            MYLOGGER.log(Level.WARNING, null, e);
        }
	    
		return null;
	}

	@Override
	public int getDiscoverProgress(String stdout) throws InvokerException {
		// Always reports progress as 0 whatever output is passed.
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

	/**
	 * Returns an empty array for any relationship or source.
	 */
	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
