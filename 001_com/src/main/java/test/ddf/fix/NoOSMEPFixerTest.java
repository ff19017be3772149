/*
 * Tests NoOSMepRuleFixer with the test class acting as its own IDSInvoker, so resources come from
 * a canned file. The test loads every resource in that file and finds any whose DDF_IPv4Address
 * equals the director IP in DDFCache. It removes that resource from the list, then passes the rest
 * to the fixer, with this object as both invoker arguments. Of the invoker methods, getResource
 * and removeResource go to the cached CLI invoker. The discover calls, getDiscoverProgress and
 * deleteDiscoverIDRecord go to the cached REST invoker. The rest return null or empty arrays.
 */
package test.ddf.fix;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.fix.NoOSMepRuleFixer;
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
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import test.ddf.ConsistencyTestCase;

public class NoOSMEPFixerTest extends FixTestCase  implements IDSInvoker {

	private static final String OPERATINGSYSTEM_RESOURCES = "TestPackage/unit_tests/fixtest/no_os_meps.out";

	public void testNoOSMEPRuleFixer() throws Exception {
		// With no filter, every parsed resource is returned; if the file yields none, the result
		// is null and the loop below throws a NullPointerException.
		ResourceInstance resources[] = this.getResources(false, 0, null, null, additionalPropertiesToRetrieve);
		ResourceInstance resourceToIgnore = null;

		for (ResourceInstance resource : resources) {
			DDFUtilities.getIpAddressFromResource(resource);
			String ips[] = (String []) DDFUtilities.getPropValue(resource, "DDF_IPv4Address");

			// A resource may list several addresses; a match on any of them marks the resource. If
			// more than one resource matches, the last one checked is the one kept.
			if(ips != null && ips.length > 0){
				for (String ip : ips) {
					if (ip.equals(DDFCache.getDirectorIPAddress())) {
						resourceToIgnore = resource;
					}
				}
			}
		}

		//Create a new list with resources, that are eligible for fixing.
		List<ResourceInstance> updatedResourceList = new ArrayList<ResourceInstance>(Arrays.asList(resources));

		// List.remove takes out only the first element equal to the marked resource; the fixer
		// then gets the list without the management server entry.
		if(resourceToIgnore != null){
			DDFLogUtils.printConsoleMessage("Ignoring management server resource: " + resourceToIgnore.getResourceId());
			updatedResourceList.remove(resourceToIgnore);
		}

		(new NoOSMepRuleFixer(createRuleRecrod(), updatedResourceList, this, this)).execute(null);
	}

	/**
	 * Builds a DCM_DCM rule record with the number 1 for the fixer.
	 */
	private RuleRecord createRuleRecrod() {
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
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
		// With a null filter, matchResource gets a null condition set as well.
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();

		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		FileInputStream fis;
		try {
			fis = new FileInputStream(OPERATINGSYSTEM_RESOURCES);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + OPERATINGSYSTEM_RESOURCES + " ***", e);
		}

		// The parser keeps only the property ids collected from the filter and the requested
		// properties, such as HostName, IPv4Address and PrimaryHostname from the base class.
		Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);
		List<ResourceInstance> resources;
		try {
			resources = DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
		} finally {
			ConsistencyTestCase.closeQuietly(reader);
		}

		// Only a return code of 0 keeps a resource; bool and number are ignored here, so no scan
		// totals are recorded.
		for (ResourceInstance resource : resources) {
			DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);

			if (result.getReturnCode() == 0) 
				filteredResources.add(resource);	
		}	

		// Returns null instead of an empty array when nothing matched.
		return (filteredResources != null && !filteredResources.isEmpty()) 
				? filteredResources.toArray(new ResourceInstance[0]) : null;
	}

	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType)
			throws InvokerException {
		// Single-resource lookups go to the CLI invoker the connected setup left in DDFCache, not
		// to the canned file.
		return DDFCache.getDSCLIInvoker().getResource(pResourceId, pResourceType);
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
		// Discovery and its progress methods go to the REST invoker in DDFCache.
		return DDFCache.getDSRestInvoker().discover(ipAddress);
	}

	@Override
	public DDFResult removeResource(String[] resourceId)
			throws InvokerException {
		// Removal is carried out by the cached CLI invoker.
		return DDFCache.getDSCLIInvoker().removeResource(resourceId);
	}

	@Override
	public DDFResult discover(String[] identifiers, String arg)
			throws InvokerException {
		return DDFCache.getDSRestInvoker().discover(identifiers, arg);
	}

	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty)
			throws InvokerException {
		// Returns null without doing anything, whatever property is passed.
		return null;
	}

	@Override
	public int getDiscoverProgress(String stdout) throws InvokerException {
		return DDFCache.getDSRestInvoker().getDiscoverProgress(stdout);
	}

	@Override
	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {
		DDFCache.getDSRestInvoker().deleteDiscoverIDRecord(stdout);		
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException {
		return null;
	}

	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
