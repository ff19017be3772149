/*
 * Builds dircli argument arrays for the DDF-specific subcommands and turns their output into
 * ME-layer or DCM-layer resources. Each prepare method returns the argument list for one command,
 * and the matching parse method reads that command's output through DSCLIParser. Each DDF
 * subcommand already selects by OID, resource id or type, so the parse methods take the parser's
 * result as it comes and never filter it. Every command starts with the dircli location followed
 * by the four credential values from DDFUtilities.
 */
package com.ibm.ddf.invokers.cli;

import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Invokes the DDF specific dircli commands and parses their output into ME and DCM resources. <br>
 */
public class DSDDFCLIInvoker extends DSCLIInvoker {

	/**
	 * @param pClient
	 *            External command-line interface client.
	 */
	public DSDDFCLIInvoker(ICommandClient pClient) {
		super(pClient);
	}

	@Override
	protected ResourceInstance parseMeResource(long pOID, BufferedReader pReader) throws InvokerException {
		// The ddf_lsmeresource command is built with the OID, so the first ME-layer resource the
		// parser yields is returned and any further ones are ignored. An empty parse gives null.
		List<ResourceInstance> resources = DSCLIParser.parseResources(pReader, null, ResourceInstance.ResourceLayer.ME);
		if (resources.isEmpty()) {
			return null;
		}
		return resources.get(0);
	}

	@Override
	protected ResourceInstance[] parseMeResources(String pResourceType, BufferedReader pReader, Set<String> propIds)
			throws InvokerException {
		// propIds go to the parser. The multi-resource lookups pass them, while the single lookups
		// pass null.
		List<ResourceInstance> resources = DSCLIParser.parseResources(pReader, propIds, ResourceInstance.ResourceLayer.ME);
		// The whole list is returned. An empty parse gives null rather than an empty array, so
		// callers must check for null.
		return resources.isEmpty() ? null : resources.toArray(new ResourceInstance[0]);
	}

	@Override
	protected ResourceInstance parseResource(String pResourceId, BufferedReader pReader) throws InvokerException {
		// Works like parseMeResource but in the DCM layer, for the output of ddf_lsresource.
		List<ResourceInstance> resources = DSCLIParser.parseResources(pReader, null, ResourceInstance.ResourceLayer.DCM);
		if (resources.isEmpty()) {
			return null;
		}
		return resources.get(0);
	}

	@Override
	protected String[] prepareGetMeResourcesCmd(String pResourceType, Set<String> pPropIDs) throws InvokerException {
		// The credentials array must hold exactly four entries, which sit between the dircli
		// location and the subcommand name. Any other length stops the build with
		// InvokerException.
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		//'ddf_lsmeresources <type> [<propertyID>]'
		List<String> cmdList = new ArrayList<String>(Arrays.asList(DDFUtilities.getDirCliLocation(), creds[0],
				creds[1], creds[2], creds[3], "ddf_lsmeresources", pResourceType));
		// pPropIDs must not be null. The IDs are appended in the Set's iteration order, so type
		// Server with {Name} gives location, c0, c1, c2, c3, ddf_lsmeresources, Server, Name.
		if (!pPropIDs.isEmpty()) {
			for (String id : pPropIDs) {
				cmdList.add(id);
			}
		}
		return cmdList.toArray(new String[0]);
	}

	@Override
	protected String[] prepareGetMeResourceCmd(long pOID) throws InvokerException {
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		//'ddf_lsmeresource <oid>'
		return new String[] { DDFUtilities.getDirCliLocation(), creds[0], creds[1], creds[2], creds[3],
				"ddf_lsmeresource", String.valueOf(pOID) };
	}

	@Override
	protected String[] prepareGetResourceCmd(String pResourceType, String pResourceId) throws InvokerException {
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		//'ddf_lsresource <resourceId>'
		return new String[] { DDFUtilities.getDirCliLocation(), creds[0], creds[1], creds[2], creds[3],
				"ddf_lsresource", pResourceId };
	}

	/**
	 * Ensure that the 'Guid' property is automatically queried.
	 */
	@Override
	protected String[] prepareGetResourcesCmd(String pResourceType, Set<String> pPropIDs) throws InvokerException {
		String[] creds = DDFUtilities.getDirCliCredentials();
		if (creds.length != 4) {
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		//'ddf_lsresources <type> [<property>...]'
		List<String> cmdList = new ArrayList<String>(Arrays.asList(DDFUtilities.getDirCliLocation(), creds[0],
				creds[1], creds[2], creds[3], "ddf_lsresources", pResourceType));
		if (!pPropIDs.isEmpty()) {
			for (String id : pPropIDs) {
				cmdList.add(id);
			}
		}
		// Guid is appended last even when pPropIDs is empty or already holds it, in which case it
		// appears twice. Type Server with {Name} ends in ddf_lsresources, Server, Name, Guid.
		cmdList.add("Guid");
		return cmdList.toArray(new String[0]);
	}

	@Override
	public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException {
		// Not implemented: relationships are NOT fetched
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
