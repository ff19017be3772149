package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.sentrysoftware.wbem.javax.cim.CIMInstance;
import org.sentrysoftware.wbem.javax.cim.CIMObjectPath;
import org.sentrysoftware.wbem.javax.wbem.CloseableIterator;
import org.sentrysoftware.wbem.javax.wbem.WBEMException;

/**
 * The invoker class for CIM access. The routines in this class use the
 * client created by the DDFCimClient class and are used to operate on
 * resources. This class implements the IDSInvoker interface.
 * 
 */
@Copyright
public class DDFCimInvoker implements IDSInvoker {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private DDFCimClient client;

	/**
	 * Constructs a DDFCimInvoker object with properties
	 * 
	 * @param cimProperties
	 *            The invoker properties that contain the hostname, port,
	 *            username and password for the CIM session.
	 * @throws InvokerException
	 *             If an error occurs.
	 */
	public DDFCimInvoker(Properties cimProperties) throws InvokerException {
		// A missing key gives null, which DDFCimClient rejects with a WBEMException. That
		// exception is logged and rethrown as an InvokerException.
		String hostname = cimProperties.getProperty("cmm.hostname");
		String port = cimProperties.getProperty("cmm.cim.port");
		String username = cimProperties.getProperty("cmm.username");
		String password = cimProperties.getProperty("cmm.password");

		try {
			client = new DDFCimClient(hostname, port, username, password);
		} catch (WBEMException e) {
			MYLOGGER.log(Level.SEVERE, "*** Failed to initialize CIM Client ***", e);
			throw new InvokerException(e);
		}
	}

	// ****************** IDSInvoker interface implementations ******************

	/**
	 * Gets Resources from a class name and filter.
	 * 
	 * @param pCollectTotalScanned
	 *            Determines if the total resources scanned should be tracked
	 * @param pRuleNumber
	 *            The current DDF rule number performing the resource retrieval
	 * @param pResourceType
	 *            The CIM class of the resource to be retrieved.
	 * @param pFilter
	 *            Filter describes which resources are to be retrieved.
	 * @param pPropertiesToRetrieve
	 *            The properties to be retrieved for this resource.
	 * @return the resource instances retrieved
	 * @throws InvokerException
	 *             If an error occurs.
	 */
	public ResourceInstance[] getResources(boolean pCollectTotalScanned,
			int pRuleNumber, String pResourceType,
			FilterRecord pFilter, ResourceProperty[] pPropertiesToRetrieve)
	throws InvokerException {

		List<ResourceInstance> resources;
		
		// A null filter passes null conditions, so only the requested properties feed the id set.
		Set<List<Condition>> filterProps = pFilter == null ? null : pFilter.getPropFilter();
		Set<String> propIds = RuleUtils.toPropIdSet(filterProps,pPropertiesToRetrieve);

		Set<String> keyedProperties = DDFCache.getCimSchema().getKeyedProeprties(pResourceType);
		// The class's key properties are always requested, together with the filter and requested
		// properties. This relies on toPropIdSet returning a mutable set.
		propIds.addAll(keyedProperties);
		MYLOGGER.finest("Keyed to retrieve for CIM class: " + pResourceType + " " +propIds);
		// An empty set becomes null, which asks the server for all properties rather than none.
		String[] propNamesArr = propIds.isEmpty() ? null : propIds.toArray(new String[0]);
		// The medium timeout is passed in seconds, and DDFCimClient converts it to milliseconds.
		CloseableIterator<CIMInstance> it = client.enumerateInstances(pResourceType,
				                                                      propNamesArr, DDFCache.getMediumTimeout());
		// The same id set used for the request decides which properties the parser reads.
		resources = CimParser.parseCimInstances(it, propIds);
		MYLOGGER.log(Level.INFO,"number of parsed resource instances " + (resources.isEmpty() ? 0 : resources.size()));
		// Records the number of parsed instances for this rule, which may be zero.
		if (pCollectTotalScanned)
			ReportFactory
					.setTotalScannedResources(pRuleNumber, resources.size());

		// An empty result is returned as null, not as an empty array.
		return resources.isEmpty() ? null : resources
				.toArray(new ResourceInstance[0]);
	}

	/**
	 * Gets ResourceInstances that are related to this resource through the
	 * given association.
	 * 
	 * @param associationType
	 *            The type of association.
	 * @param instance
	 *            The base resource.
	 * @param resultClass
	 *            The type of resource that the retrieved resources should be
	 * @param pPropertiesToRetrieve
	 *            The properties to be retrieved for this resource.
	 * @return the resource instances retrieved
	 * @throws InvokerException
	 *             If an error occurs.
	 */
	public ResourceInstance[] getRelatedResources(String associationType,
			ResourceInstance instance, String resultClass,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		List<ResourceInstance> resources;

		// There is no filter here, only the requested properties plus the key properties of the
		// result class.
		Set<String> propIds = RuleUtils.toPropIdSet(null,pPropertiesToRetrieve);

		Set<String> keyedProperties = DDFCache.getCimSchema().getKeyedProeprties(resultClass);
		propIds.addAll(keyedProperties);
		MYLOGGER.finest("Keyed to retrieve for CIM class: " + resultClass + " " +propIds);
		String[] propNamesArr = propIds.isEmpty() ? null : propIds.toArray(new String[0]);

		// The resource id must be the string form of a CIM object path. It names the source
		// instance of the association.
		CIMObjectPath path = new CIMObjectPath(instance.getResourceId());
		CloseableIterator<CIMInstance> it = client.getAssociatorInstances(path,associationType,resultClass,propNamesArr,DDFCache.getMediumTimeout());
		resources = CimParser.parseCimInstances(it, propIds);
		MYLOGGER.log(Level.INFO,"number of parsed resource instances " + (resources.isEmpty() ? 0 : resources.size()));
		// As in getResources, no results gives null rather than an empty array.
		return resources.isEmpty() ? null : resources
				.toArray(new ResourceInstance[0]);
	}

	/**
	 * Not supported by this invoker.
	 * 
	 * @return always null
	 * @throws InvokerException
	 */
	public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType,
			Set<List<Condition>> pPropertiesToFilter,
			ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
		return null;
	}	

	/**
	 * Not supported by this invoker.
	 * 
	 * @return always null
	 * @throws InvokerException
	 */
	public RelationshipInstance[] getMERelationships(String associationType,
			String sourceResourceType, String targetResourceType)
			throws InvokerException {
		return null;
	}

	// ********************************** Below methods are not supported
	// ***************************************
	public RelationshipInstance[] getRelationships(String pRelType,
			String pSrcType, String pTrgType) throws InvokerException {
		// The operations below this point return null, or 0 for progress, and change nothing.
		return null;
	}

	public ResourceInstance getResource(String pResourceId,
			String pResourceType) throws InvokerException {
		return null;
	}

	public ResourceInstance getMEResource(String pResourceType, long pOID)
	throws InvokerException {
		return null;
	}

	public DDFResult removeResource(String[] resourceIds)
	throws InvokerException {
		return null;
	}

	public DDFResult removeMepResource(ResourceProperty resourceProperty)
	throws InvokerException {
		return null;
	}

	public DDFResult discover(String ipAddress) throws InvokerException {
		return null;
	}

	public DDFResult discover(String[] opt, String userid)
	throws InvokerException {
		return null;
	}

	public int getDiscoverProgress(String discoverID) throws InvokerException {
		return 0;
	}

	public void deleteDiscoverIDRecord(String discoverID)
	throws InvokerException {
	}

	public DDFResult accesssystem(String ipAddress, String username,
			String password) throws InvokerException {
		return null;
	}

}
