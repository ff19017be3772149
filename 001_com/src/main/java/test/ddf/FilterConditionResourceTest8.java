/*
 * Runs one consistency rule against canned resource and relationship data read from text files,
 * writes text and HTML reports, and checks the counts that ReportFactory then holds for the rule.
 * The test registers itself as the invoker through a DCMRetreive placed in DDFCache. Lookups made
 * while the rule executes therefore come back to getResources and getRelationships, which pick a
 * file by type name and pass readers to helpers inherited from ConsistencyTestCase. createRule
 * links StoragePlatform, narrowed by a "contains" filter on StorageSubsystem, to
 * RemoteServiceAccesspoint through "accessedVia". The invoker must be registered and the rules
 * stored before execute is called.
 */
package test.ddf;

import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.ConsistencyRuleHTMLReport;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RelationshipRecord;
import com.ibm.ddf.consistency.rule.ResourceRecord;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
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

@Copyright(
"\n\n"+
"Licensed Materials - Property of IBM\n"+
"\n"+
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"IBM Corp.\n" +
"\n\n")
public class FilterConditionResourceTest8  extends ConsistencyTestCase implements IDSInvoker {

	/**
	 * All data paths are relative, so they resolve against the process working directory; started
	 * from elsewhere, every lookup fails with InvokerException.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_condition8/rsap.out";
	private static final String STORSUB_STORPLAT_RELATIONSHIPS = "TestPackage/unit_tests/test_condition8/rel_storagesub_storageplat.out";
	private static final String STORAGE_SUBSYS_RESOURCES = "TestPackage/unit_tests/test_condition8/storagesubsystem.out";
	private static final String STORPLAT_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_condition8/rel_storageplat_rsap.out";
	private static final String STORAGE_PLAT_RESOURCES = "TestPackage/unit_tests/test_condition8/storageplatform.out";
	/**
	 * Identity of the one StoragePlatform the test expects the rule to report; the assertion
	 * combines the three values into a ResourceInstance.
	 */
	private static final String FAILED_RESOURCE_GUID1 = "BE3C8809A01C30A6BB040F9083AFDAB2";
	private static final String FAILED_RESOURCE_NAME1 = "storage-node-01.lab.example";
	private static final String FAILED_RESOURCE_TYPE1 = "StoragePlatform";

	public void testFilterConditionResourceTest1() throws Exception {
		// From here on, resource and relationship lookups requested through DDFCache are answered
		// by the methods of this class.
		DDFCache.setDCMRetreive(new DCMRetreive(this));

		java.util.List<RuleRecord> ruleList = new ArrayList<RuleRecord>();
		ruleList.add(createRule());
		DDFCache.setRules(ruleList);

		// Runs the only rule with a null argument; the report generators and ReportFactory read
		// its outcome afterwards.
		ruleList.get(0).execute(null);

		// Run text report
		ConsistencyReport consistencyReport = new ConsistencyRuleTextReport();
		consistencyReport
				.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT
						+ File.separator + "reports");

		// Run HTML report
		consistencyReport = new ConsistencyRuleHTMLReport();
		consistencyReport
				.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT
						+ File.separator + "reports");

		// The rule, found by its id, must list the StoragePlatform described by the three
		// constants, tagged with the DCM layer.
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(ruleList.get(0).getId(), new ResourceInstance(FAILED_RESOURCE_NAME1, FAILED_RESOURCE_GUID1, FAILED_RESOURCE_TYPE1, ResourceInstance.ResourceLayer.DCM)));
		// Both counts must be exactly 1, so the instance checked above is the only one reported
		// and the only resource counted as scanned.
		Assert.assertTrue (ReportFactory.getRuleResourceInstanceNumber(ruleList.get(0).getId().intValue()) == 1);
		Assert.assertTrue (ReportFactory.getTotalScannedResources(ruleList.get(0).getId().intValue()) == 1);
	}

	/**
	 * Records are set by index 1 and 2, with the rule-level relationship set between them; only
	 * record 1 carries a FilterRecord.
	 */
	private RuleRecord createRule() {
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
		rule.setDescription("FilterConditionResourceTest8");

		List<Condition> propList = new ArrayList<Condition>();
		// A set of condition lists; each list added becomes one entry of the set handed to the
		// StorageSubsystem record.
		Set<java.util.List<Condition>> pltFilter = new HashSet<java.util.List<Condition>>();
		try {
			propList.add(new Condition(new ResourceProperty("MachineType","Storwize V7000",ResourceProperty.STRING)));
			propList.add(new Condition(new ResourceProperty("Model","4939",ResourceProperty.STRING)));
			pltFilter.add(propList);

			// A new list is needed here: refilling the first one would change an element already
			// stored in the HashSet, altering its hash and merging both groups into one list.
			propList = new ArrayList<Condition>();
			propList.add(new Condition(new ResourceProperty("MachineType","4939",ResourceProperty.STRING)));
			propList.add(new Condition(new ResourceProperty("Model","SMDF_EMPTY",ResourceProperty.STRING),Condition.OPERATOR.not));
			pltFilter.add(propList);
			
		} catch (Exception e) {
			// A failing Condition is only printed; the rule is still built with whatever
			// conditions were added before the exception.
			e.printStackTrace();
		}

		// The condition set goes in the second constructor slot and null in the third; record 2
		// below uses the opposite arrangement, with an empty set second.
		ResourceRecord innerRecouce = new ResourceRecord("StorageSubsystem", pltFilter, null, 2);
		// The filter's relationship lists ResourceType_2 before ResourceType_1, the reverse of the
		// key order used for "accessedVia" below, and pairs the threshold 0 with GREATER_THAN.
		FilterRecord filter = new FilterRecord(null, new RelationshipRecord(
				"contains",RelationshipRecord.ResourceTypeKey.ResourceType_2,RelationshipRecord.ResourceTypeKey.ResourceType_1, 0,
				RelationshipRecord.OperatorType.GREATER_THAN), innerRecouce);
		ResourceRecord resource = new ResourceRecord("StoragePlatform", filter, new HashSet<java.util.List<Condition>>(), 1);
		rule.setRecord(1, resource);
		// The outer record takes the filter in its constructor, so the back link from the filter
		// to that record can only be set once both exist.
		filter.setExtResource(resource);

		rule.setRelationshipRecord(new RelationshipRecord("accessedVia",
				RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2,
				0, RelationshipRecord.OperatorType.GREATER_THAN));

		propList = new ArrayList<Condition>();
		pltFilter = new HashSet<java.util.List<Condition>>();
		try {
			propList.add(new Condition(new ResourceProperty("AccessType","CIM",ResourceProperty.STRING)));
			pltFilter.add(propList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		rule.setRecord(2, new ResourceRecord("RemoteServiceAccesspoint", new HashSet<java.util.List<Condition>>(), pltFilter, 2));

		return rule;
	}

	/**
	 * Maps the relationship name to a data file: "accessedVia" reads the
	 * StoragePlatform-to-access-point file and "contains" reads the
	 * StorageSubsystem-to-StoragePlatform file. Any other name throws InvokerException. srcType
	 * and trgType are passed on unchanged with the reader, and this method does not close the
	 * stream.
	 */
	@Override
	public RelationshipInstance[] getRelationships(String relType,
			String srcType, String trgType) throws InvokerException {

		FileInputStream fis;
		if (relType.equals("accessedVia")) {
			try {
				fis = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
			} catch (FileNotFoundException e) {
				throw new InvokerException(
						"*** Unable to open  "+STORPLAT_RSAP_RELATIONSHIPS+" ***", e);
			}

		} else if (relType.equals("contains")){
			try {
				fis = new FileInputStream(STORSUB_STORPLAT_RELATIONSHIPS);
			} catch (FileNotFoundException e) {
				throw new InvokerException(
						"*** Unable to open  "+STORSUB_STORPLAT_RELATIONSHIPS+" ***", e);
			}
		} else {
			throw new InvokerException("*** Illegal value for resource type: "+relType+"***");
		}

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);

		return coreGetRelationships(reader, relType, srcType, trgType);

	}

	/**
	 * Opens the file chosen by resourceType, then, on every call and for any type, also opens the
	 * "contains" relationship file and the StorageSubsystem file. The three readers go to
	 * coreGetResources in that order, so a missing file fails every resource lookup, not only
	 * lookups that use the filter.
	 */
	@Override
	public ResourceInstance[] getResources(boolean bool, int number, String resourceType,
										   FilterRecord filter,
										   ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		FileInputStream fis;
		if ("StoragePlatform".equals(resourceType)) {
			try {
				fis = new FileInputStream(STORAGE_PLAT_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException(
						"*** Unable to open  " + STORAGE_PLAT_RESOURCES + " ***", e);
			}

		} else if ("StorageSubsystem".equals(resourceType)) {

			try {
				fis = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException(
						"*** Unable to open  "+STORAGE_SUBSYS_RESOURCES+" ***", e);
			}
		} else if ("RemoteServiceAccesspoint".equals(resourceType)){

			try {
				fis = new FileInputStream(RSAP_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException(
						"*** Unable to open  "+RSAP_RESOURCES+" ***", e);
			}
		} else {
			throw new InvokerException("*** Illegal value for resource type: "+resourceType+"***");
		}

		InputStreamReader isr = new InputStreamReader(fis);

		FileInputStream fisRel;
		try {
			fisRel = new FileInputStream(STORSUB_STORPLAT_RELATIONSHIPS);
		} catch (FileNotFoundException e) {
			throw new InvokerException(
					"*** Unable to open  " + STORSUB_STORPLAT_RELATIONSHIPS + " ***", e);
		}

		FileInputStream fisInner;
		try {
			fisInner = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
		} catch (FileNotFoundException e) {
			throw new InvokerException(
					"*** Unable to open  "+STORAGE_SUBSYS_RESOURCES+" ***", e);
		}

		return coreGetResources(new BufferedReader(isr),
				new BufferedReader(new InputStreamReader(fisRel)),
				new BufferedReader(new InputStreamReader(fisInner)),bool, number, resourceType, filter,
				propertiesToRetrieve);
	}

	/**
	 * No single-resource data backs this test; these lookups return null.
	 */
	@Override
	public ResourceInstance getResource(String pResourceId, String pResourceType) throws InvokerException {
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
	public RelationshipInstance[] getMERelationships(String pRelationship,
			                                         String pSourceType,
			                                         String pTargetType) throws InvokerException {
		return new RelationshipInstance[0];
	}

	/**
	 * The ME lookups return empty arrays instead of null, so callers see no data and no null.
	 */
	@Override
	public ResourceInstance[] getMEResources( boolean pCollectTotalScanned,
                                              int pRuleNumber,
                                              String pResourceType,
                                              Set<java.util.List<Condition>> pPropertiesToFilter,
                                              ResourceProperty[] pPropertiesToRetrieve)
			                                  throws InvokerException {
		return new ResourceInstance[0];
	}

	/**
	 * Discovery, removal and access operations do nothing here: those returning DDFResult give
	 * null, and getDiscoverProgress gives 0.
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
	public DDFResult discover(String[] identifiers, String arg) throws InvokerException {
		return null;
	}

	@Override
	public DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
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
	public DDFResult accesssystem(String ipAddress, String username, String password) throws InvokerException {
		return null;
	}

	@Override
	public ResourceInstance[] getRelatedResources(String associationType,
			ResourceInstance instance, String resultClass,
			ResourceProperty[] pPropertiesToRetrieve)
			throws InvokerException {
		return null;
	}

}
