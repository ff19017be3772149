/*
 * Checks a DCM-to-ME rule by serving both sides from files: OperatingSystem resources in the DCM
 * layer and the matching ME entries. The test object is wrapped in both a DCMRetreive and an
 * MERetreive, so the rule's queries on both layers reach its getResources and getMEResources. DCM
 * data is parsed from CLI output with DSCLIParser and filtered by property. ME data is read as one
 * string and parsed with DSRESTParser. After execution the test asserts that two named DCM
 * OperatingSystem instances appear in the report for rule id 1.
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
import com.ibm.ddf.invokers.MERetreive;
import com.ibm.ddf.invokers.cli.DSCLIParser;
import com.ibm.ddf.invokers.rest.DSRESTParser;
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
import java.util.Scanner;
import java.util.Set;

import junit.framework.Assert;

public class DCMToMEActionPlanTest10 extends ConsistencyTestCase implements IDSInvoker{
	/**
	 * Both paths are relative to the working directory; the DCM file is parsed as CLI output and
	 * the ME file as REST output.
	 */
	private static final String OPERATINGSYSTEM_DCM_RESOURCES = "TestPackage/unit_tests/test10/os_dcm.out";
	private static final String OPERATINGSYSTEM_ME_RESOURCES = "TestPackage/unit_tests/test10/os_me.out";

	private static final String FAILED_RESOURCE_GUID_1 = "D02419C283AA3DE6ADAB84E8261E4F98";
	private static final String FAILED_RESOURCE_NAME_1 = "node-a.example";
	private static final String FAILED_RESOURCE_TYPE_1 = "OperatingSystem";
	
	private static final String FAILED_RESOURCE_GUID_2 = "4223D5C8A28A30B1AA6E7F9FFF2D523A";
	private static final String FAILED_RESOURCE_NAME_2 = "node-b.example";
	private static final String FAILED_RESOURCE_TYPE_2 = "OperatingSystem";
	
	/**
	 * Only membership is checked, so the report may hold other instances besides these two without
	 * failing the test.
	 */
	public void testDCM2MERule() throws Exception{
		// Both retrievers must be in DDFCache before execute, because a DCM_ME rule queries both
		// layers and each retriever wraps this object.
		DDFCache.setDCMRetreive(new DCMRetreive(this));
		DDFCache.setMERetreive(new MERetreive(this));
		RuleRecord rule = createDCM2MERuleRecrod();
		rule.execute(null);
		
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(
				rule.getId(), new ResourceInstance(
                FAILED_RESOURCE_NAME_1, FAILED_RESOURCE_GUID_1, FAILED_RESOURCE_TYPE_1, ResourceInstance.ResourceLayer.DCM) ));
		
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(
				rule.getId(), new ResourceInstance(
                FAILED_RESOURCE_NAME_2, FAILED_RESOURCE_GUID_2, FAILED_RESOURCE_TYPE_2, ResourceInstance.ResourceLayer.DCM) ));
	}
	
	private RuleRecord createDCM2MERuleRecrod(){
		// Rule type DCM_ME with number 1; the id set below is the key for the report checks.
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_ME, 1);
		rule.setDescription("Every OperatingSystem in data model must have exactly one corresponding ME");
		rule.setId(1);
		// The record gives only a resource type with no property filter.
		rule.setRecord(1, new ResourceRecord("OperatingSystem"));
		return rule;
	}
	
	@Override
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			Set<List<Condition>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		// Only OperatingSystem is served; any other type throws InvokerException.
		if("OperatingSystem".equals(pResourceType)){
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_ME_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  "
						+ OPERATINGSYSTEM_ME_RESOURCES + " ***" , e);
			}
			Scanner input = new Scanner(fis);
			try {
				StringBuffer sb = new StringBuffer();
				// Lines are appended with no separator, so the parser receives the whole file as
				// one string without line breaks.
				while (input.hasNextLine()) {
					sb.append(input.nextLine());
				}
				return DSRESTParser.parseResources(sb.toString(), false);
			} finally {
				// Closing the Scanner in finally also closes the FileInputStream, and it runs even
				// when parsing throws.
				input.close();
			}
						
		}else{
			throw new InvokerException("*** Test10: Illegal value for resource type: " + pResourceType + "***" );
		}
	}

	@Override
	public ResourceInstance[] getResources(boolean bool, int number, String resourceType,
			FilterRecord pFilter,
			ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		// A null filter gives a null property set, which is then passed both to toPropIdSet and to
		// matchResource.
		Set<List<Condition>> propertiesToFilter = pFilter == null ? null : pFilter.getPropFilter();
		FileInputStream fis = null;
		List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
		
		if("OperatingSystem".equals(resourceType)){
			try {
				fis = new FileInputStream(OPERATINGSYSTEM_DCM_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  "
						+ OPERATINGSYSTEM_DCM_RESOURCES + " ***" , e);
			}
			// The property ids collected from the filter and retrieve list decide which properties
			// the parser keeps.
			Set<String> propIds = RuleUtils.toPropIdSet(propertiesToFilter, propertiesToRetrieve);
			
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			List<ResourceInstance> resources;
			try {
				resources = DSCLIParser.parseResources(reader, propIds, ResourceInstance.ResourceLayer.DCM);
			} finally {
				closeQuietly(reader);
			}
	
			for (ResourceInstance resource : resources) {
				DDFResult_Validation result = RuleUtils.matchResource(resource, propertiesToFilter);
				// A return code of 0 from matchResource means the resource passes the filter; any
				// other code drops it.
				if(result.getReturnCode() == 0){
					filteredResources.add(resource);
				}
			}

			// Returns null instead of an empty array when no resource passes the filter.
			return ((filteredResources != null) && (!filteredResources.isEmpty())) ? filteredResources.toArray(new ResourceInstance[0]) : null;				
		
		}else{
			throw new InvokerException("*** Test10: Illegal value for resource type: " + resourceType + "***" );
		}
	}

	@Override
	public ResourceInstance getResource(String pResourceId,
			String pResourceType) throws InvokerException {
		return null;
	}

	@Override
	public ResourceInstance getMEResource(String pResourceType, long pOID)
			throws InvokerException {
		return null;
	}
	
	@Override
	public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType) throws InvokerException {
		// No relationships exist in this test's DCM data, so the method returns null.
		return null;
	}

	@Override
	public RelationshipInstance[] getMERelationships(String pRelType, String pSrcResourceType, String pTrgResourceType) throws InvokerException {
		// The ME side has no relationships either, so this returns an empty array.
		return new RelationshipInstance[0];
	}
	
	@Override
	public DDFResult discover(String ipAddress) throws InvokerException{
		return null;
	}
	
	@Override
	public DDFResult removeResource(String[] resourceIds) throws InvokerException{
		return null;
	}

	public ICommandClient getClient() {
		return null;
	}

	@Override
	public DDFResult discover(String[] identifiers, String arg)
			throws InvokerException {
		return null;
	}

	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
		return null;
	}
	
	@Override
	public void deleteDiscoverIDRecord(String bridge)
			throws InvokerException {
		
	}
	
	@Override
	public int getDiscoverProgress(String bridge) throws InvokerException {
		return 0;
	}

	@Override
	public DDFResult accesssystem(String ipAddress, String username, String password) throws InvokerException {
		return null;
	}

	public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance,
			String pTgtType, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[0];
	}
}
