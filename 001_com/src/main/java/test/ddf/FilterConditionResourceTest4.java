/*
 * Runs one DCM_DCM consistency rule against canned text files, then checks the per-rule results
 * held by ReportFactory. The class is both the test and the IDSInvoker: the test stores a
 * DCMRetreive built on this object in DDFCache, so the rule's resource and relationship lookups
 * during execute come back to getResources and getRelationships here. Those two methods pick
 * fixture files under TestPackage/unit_tests/test_condition4 by the requested type and pass
 * buffered readers to the inherited coreGetResources and coreGetRelationships. Every other invoker
 * method returns null, zero or an empty array.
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

@Copyright("\n\n" +
		"Licensed Materials - Property of IBM\n\n" +
		"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n\n")

public class FilterConditionResourceTest4 extends ConsistencyTestCase implements IDSInvoker {

	/**
	 * Relative paths, so they resolve against the working directory of the test run; a missing
	 * file surfaces as an InvokerException from whichever lookup opens it.
	 */
	private static final String RSAP_RESOURCES = "TestPackage/unit_tests/test_condition4/rsap.out";
	private static final String STORSUB_STORPLAT_RELATIONSHIPS = "TestPackage/unit_tests/test_condition4/rel_storagesub_storageplat.out";
	private static final String STORAGE_SUBSYS_RESOURCES = "TestPackage/unit_tests/test_condition4/storagesubsystem.out";	
	private static final String STORPLAT_RSAP_RELATIONSHIPS = "TestPackage/unit_tests/test_condition4/rel_storageplat_rsap.out";
	private static final String STORAGE_PLAT_RESOURCES = "TestPackage/unit_tests/test_condition4/storageplatform.out";
	/**
	 * The assertion builds a DCM-layer ResourceInstance from these three values and expects the
	 * rule's results to contain it.
	 */
	private static final String FAILED_RESOURCE_GUID1 = "E1E55E088F023880B7C8BC1BC9AC9880";
	private static final String FAILED_RESOURCE_NAME1 = "IBM Flex System V7000";
	private static final String FAILED_RESOURCE_TYPE1 = "StorageSubsystem";


	/*
	 * The rule is :
	 * ResourceA(DCM): StorageSubsystem
	 * Condition a: MachineType = Storwize V7000 && Model= 4939
	 * OR
	 * Condition b: MachineType = 4939 && Model != SMDF_EMPTY
	 * 
	 * Relationship, ResourceA contains ResourceB (DCM)
	 * Relationship condition (GT 0)
	 * 
	 * ResourceB(DCM): StoragePlatform
	 * Condition c: PlatformType = 2
	 * 
	 *  Filtering happens before relationship and hence total scanned resource count will be 1.
	 */
	public void testFilterConditionResourceTest1() throws Exception {
		// The retriever must be in DDFCache before execute, since it is what wraps this invoker.
		DCMRetreive retriever = new DCMRetreive(this);
		DDFCache.setDCMRetreive(retriever);
		List<RuleRecord> list = new ArrayList<RuleRecord>();
		RuleRecord rule = createRule();
		list.add(rule);
		DDFCache.setRules(list);
		list.get(0).execute(null);
		// A text and an HTML report are both written to the reports subfolder of the default
		// directory; the assertions do not read these files but query ReportFactory by the rule's
		// id.
		ConsistencyReport report = new ConsistencyRuleTextReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		report = new ConsistencyRuleHTMLReport();
		report.generateReport(DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "reports");
		Assert.assertTrue(ReportFactory.isRuleContainingResourceInstance(list.get(0).getId(), new ResourceInstance(FAILED_RESOURCE_NAME1, FAILED_RESOURCE_GUID1, FAILED_RESOURCE_TYPE1, ResourceInstance.ResourceLayer.DCM)));
		// Exactly one instance reported and exactly one resource scanned for this rule.
		Assert.assertTrue(ReportFactory.getRuleResourceInstanceNumber(list.get(0).getId()) == 1);
		Assert.assertTrue(ReportFactory.getTotalScannedResources(list.get(0).getId()) == 1);
	}

	private RuleRecord createRule() {		
		RuleRecord rule = new RuleRecord(RuleRecord.RuleType.DCM_DCM, 1);
		rule.setDescription("FilterConditionResourceTest4");
		List<Condition> props = new ArrayList<Condition>();
		// Each inner list is one AND group; the set holds the ORed groups, here two for the
		// subsystem side.
		Set<List<Condition>> set = new HashSet<List<Condition>>();
		try {
			props.add(new Condition(new ResourceProperty("MachineType", "Storwize V7000", ResourceProperty.STRING)));
			props.add(new Condition(new ResourceProperty("Model", "4939", ResourceProperty.STRING)));			
			set.add(props);
			// A new list is made rather than clearing the old one, because the first list already
			// sits in a HashSet and changing it would change its hash code.
			props = new ArrayList<Condition>();			
			props.add(new Condition(new ResourceProperty("MachineType", "4939", ResourceProperty.STRING)));
			props.add(new Condition(new ResourceProperty("Model", "SMDF_EMPTY", ResourceProperty.STRING), Condition.OPERATOR.not));				
			set.add(props);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Subsystem conditions go in the second argument with null third; the platform record
		// reverses this, with an empty set second and its condition third.
		ResourceRecord storageSubRes = new ResourceRecord("StorageSubsystem", set, null);
		rule.setRecord(1, storageSubRes);		
		// Type 1 must contain more than 0, that is at least one, type 2 resource.
		rule.setRelationshipRecord(new RelationshipRecord("contains", RelationshipRecord.ResourceTypeKey.ResourceType_1, RelationshipRecord.ResourceTypeKey.ResourceType_2, 0, RelationshipRecord.OperatorType.GREATER_THAN));
		props = new ArrayList<Condition>();
		set = new HashSet<List<Condition>>();
		try {
			props.add(new Condition(new ResourceProperty("PlatformType", 2, ResourceProperty.USHORT)));						
			set.add(props);
		}catch(Exception e) {
			e.printStackTrace();
		}
		ResourceRecord storagePlatformRes = new ResourceRecord("StoragePlatform", new HashSet<List<Condition>>(), set);
		rule.setRecord(2, storagePlatformRes);
		return rule;			
	}

	/**
	 * accessedVia reads the platform-to-RSAP file, contains reads the subsystem-to-platform file,
	 * and any other type throws; srcType and trgType are only passed on.
	 */
	public RelationshipInstance[] getRelationships(String relType,	String srcType, String trgType) throws InvokerException {
		FileInputStream fis;
		BufferedReader reader;
		if (relType.equals("accessedVia")) {
			try {
				fis = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + STORPLAT_RSAP_RELATIONSHIPS + " ***", e);
			}
		}		
		else
			if (relType.equals("contains")) {
				try {
					fis = new FileInputStream(STORSUB_STORPLAT_RELATIONSHIPS);
				} catch (FileNotFoundException e) {
					throw new InvokerException("*** Unable to open  " + STORSUB_STORPLAT_RELATIONSHIPS + " ***", e);
				}
			}
			else
				throw new InvokerException("*** Illegal value for resource type: " + relType + "***");
		InputStreamReader isr = new InputStreamReader(fis);
		reader = new BufferedReader(isr);
		return coreGetRelationships(reader, relType, srcType, trgType);
	}

	/**
	 * The primary fixture is chosen by resourceType, and any type other than the three handled
	 * throws. The platform-to-RSAP relationship file and the subsystem file are opened on every
	 * call as well, so a StorageSubsystem request opens that file twice as separate streams.
	 */
	public ResourceInstance[] getResources(boolean collectTotalScanned,	int number, String resourceType, FilterRecord filter, ResourceProperty[] propertiesToRetrieve) throws InvokerException {
		FileInputStream fis;
		if("StoragePlatform".equals(resourceType)) {
			try {
				fis = new FileInputStream(STORAGE_PLAT_RESOURCES);
			} catch (FileNotFoundException e) {
				throw new InvokerException("*** Unable to open  " + STORAGE_PLAT_RESOURCES + " ***", e);
			}
		}
		else {
			if("StorageSubsystem".equals(resourceType)) {
				try {
					fis = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
				} catch (FileNotFoundException e) {
					throw new InvokerException("*** Unable to open  " + STORAGE_SUBSYS_RESOURCES + " ***", e);
				}
			}
			else {
				if("RemoteServiceAccesspoint".equals(resourceType)) {
					try {
						fis = new FileInputStream(RSAP_RESOURCES);
					} catch (FileNotFoundException e) {
						throw new InvokerException("*** Unable to open  " + RSAP_RESOURCES + " ***", e);
					}					
				}					
				else
					throw new InvokerException("*** Illegal value for resource type: " + resourceType + "***");
			}
		}		
		FileInputStream fisRel;
		try {
			fisRel = new FileInputStream(STORPLAT_RSAP_RELATIONSHIPS);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + STORPLAT_RSAP_RELATIONSHIPS + " ***", e);
		}
		FileInputStream fisInner;
		try {
			fisInner = new FileInputStream(STORAGE_SUBSYS_RESOURCES);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Unable to open  " + STORAGE_SUBSYS_RESOURCES + " ***", e);
		}		
		return coreGetResources(new BufferedReader(new InputStreamReader(fis)), new BufferedReader(new InputStreamReader(fisRel)), new BufferedReader(new InputStreamReader(fisInner)), 
				collectTotalScanned, number, resourceType, filter, propertiesToRetrieve);
	}

	/**
	 * Single-resource lookups have no fixture and return null.
	 */
	public ResourceInstance getResource(String pResourceId, String pResourceType) throws InvokerException {
		return null;
	}	
	
	public ResourceInstance getMEResource(String pResourceType, long pOID)
	throws InvokerException {
		return null;
	}
	public ICommandClient getClient(){
		return null;
	}

	/**
	 * ME queries return empty arrays, so a caller iterating them sees no results.
	 */
	public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException{
		return new RelationshipInstance[]{};
	}

	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			Set<List<Condition>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return new ResourceInstance[]{};
	}
	
	/**
	 * Discovery, removal and access operations do nothing and return null.
	 */
	public DDFResult discover(String ipAddress) throws InvokerException {		
		return null;
	}

	public DDFResult removeResource(String[] resourceId) throws InvokerException {		
		return null;
	}

	public DDFResult discover(String[] identifiers, String resourceType)
	throws InvokerException {		
		return null;
	}

	public DDFResult removeMepResource(ResourceProperty resourceProperty)
	throws InvokerException {		
		return null;
	}

	public int getDiscoverProgress(String stdout) throws InvokerException {		
		return 0;
	}

	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {		
		
	}

	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException {
		return null;
	}

	@Override
	public ResourceInstance[] getRelatedResources(String associationType,
			ResourceInstance instance, String resultClass,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return null;
	}	
}
