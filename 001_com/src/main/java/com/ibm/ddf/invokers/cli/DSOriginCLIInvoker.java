/*
 * Builds dircli argument arrays for the generic lsmeps and lsresources subcommands and then picks
 * the requested resources out of their full listings. These commands carry no OID or resource id.
 * lsmeps is sent for both single and multiple ME lookups, and lsresources with the type is sent
 * for both DCM lookups. Selection happens afterwards in the parse methods, by OID, resource type
 * or resource id. Every command begins with the dircli location and four credential values, and a
 * credentials array of any other length raises InvokerException.
 */
package com.ibm.ddf.invokers.cli;

import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Invokes the standard dircli commands ('lsmeps', 'lsresources') and filters their output. <br>
 */
public class DSOriginCLIInvoker extends DSCLIInvoker {

	/**
	 * @param pClient
	 *            External command-line interface client.
	 */
	public DSOriginCLIInvoker(ICommandClient pClient) {
		super(pClient);
	}

	@Override
	protected ResourceInstance parseMeResource(long pOID, BufferedReader pReader) throws InvokerException {
		/*
		 * Project and put together a list of managed system/MEP information.
		 */
		List<ResourceInstance> resources = DSCLIParser.parseMEs(pReader);

		/*
		 * We want only the ManagedSystem whose OID matches that provided in the method call argument.
		 */
		for (ResourceInstance resource : resources) {
			// The OID value is cast to Long, so a value of another type would throw
			// ClassCastException, and a null value skips the resource. pOID is boxed, so equals
			// compares values: 42 matches only a resource whose OID is 42L.
			Long oid = (Long) DDFUtilities.getPropValue(resource, "OID");
			if (oid != null && oid.equals(pOID)) {
				return resource;
			}
		}
		// An lsmeps listing with no matching OID gives null.
		return null;
	}

	@Override
	public ResourceInstance[] parseMeResources(String pResourceType, BufferedReader pReader, Set<String> propIds) throws InvokerException {

		/*
		 * First parse the dircli output, then find the desired resources based on pResourceType.
		 */
		List<ResourceInstance> parsedResources = DSCLIParser.parseMEs(pReader);
		List<ResourceInstance> desiredResources = new ArrayList<ResourceInstance>();
		for (ResourceInstance resource : parsedResources) {
			// lsmeps lists every managed system and MEP, so resources are kept by exact,
			// case-sensitive type match. propIds take no part in this selection.
			if (resource.getResourceType().equals(pResourceType)) {
				desiredResources.add(resource);
			}
		}
		return desiredResources != null && !desiredResources.isEmpty() ? desiredResources.toArray(new ResourceInstance[0])
				: null;
	}

	@Override
	protected ResourceInstance parseResource(String pResourceId, BufferedReader pReader) throws InvokerException {

		List<ResourceInstance> resources = DSCLIParser.parseResources(pReader, null, ResourceInstance.ResourceLayer.DCM);

		for (ResourceInstance resource : resources) {
			// lsresources returns every resource of the type, so this returns the first one, in
			// parse order, whose id equals pResourceId exactly. No match gives null.
			if (resource.getResourceId().equals(pResourceId)) {
				return resource;
			}
		}
		return null;

	}

	@Override
	protected String[] prepareGetMeResourcesCmd(String pResourceType, Set<String> pPropIDs) throws InvokerException {
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		// Uses the same argument list as prepareGetMeResourceCmd. The full MEP listing is fetched
		// and narrowed by type in parseMeResources.
		return new String[] { DDFUtilities.getDirCliLocation(), creds[0], creds[1], creds[2], creds[3], "lsmeps" };
	}

	@Override
	protected String[] prepareGetMeResourceCmd(long pOID) throws InvokerException {
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		// The OID is not part of the command. parseMeResource picks the matching entry out of the
		// full listing.
		return new String[] { DDFUtilities.getDirCliLocation(), creds[0], creds[1], creds[2], creds[3], "lsmeps" };
	}

	@Override
	protected String[] prepareGetResourceCmd(String pResourceType, String pResourceID) throws InvokerException {
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		// Only the type is sent. The id is matched afterwards in parseResource.
		return new String[] { DDFUtilities.getDirCliLocation(), creds[0], creds[1], creds[2], creds[3], "lsresources",
				pResourceType };
	}

	@Override
	protected String[] prepareGetResourcesCmd(String pResourceType, Set<String> pPropIDs) throws InvokerException {
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		return new String[] { DDFUtilities.getDirCliLocation(), creds[0], creds[1], creds[2], creds[3], "lsresources",
				pResourceType };
	}

	/**
	 * Not implemented: relationships are NOT fetched.
	 */
	@Override
	public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException {

		return new RelationshipInstance[0];
	}

	@Override
	public int getDiscoverProgress(String stdout) throws InvokerException {
		// Not implemented
		return 0;
	}

	@Override
	public void deleteDiscoverIDRecord(String stdout) throws InvokerException {
		// Not implemented
	}

}
