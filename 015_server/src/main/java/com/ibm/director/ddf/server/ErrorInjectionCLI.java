/*
 * Implements an administrative command that deliberately damages cached resource data so that
 * rules 4 to 8 have errors to detect. ddf_errorinject gets the caching and local system services
 * from the Activator, stores the local IP addresses, and parses the arguments into static fields.
 * It then sends control to one errorInjectRule method per rule number. Each of those asks
 * getRandomResources for up to ten resources of one type, excluding any whose IPv4Address matches
 * a local address. It then removes related resources or relationships, or overwrites AccessState,
 * using the verbose and rm_rels fields that were set for this call.
 */
package com.ibm.director.ddf.server;

import com.ibm.director.ddf.server.plugin.Activator;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.localsystem.ILocalSystemService;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorInjectionCLI implements ICLI {

	final static Class<ErrorInjectionCLI> CLASS = ErrorInjectionCLI.class;
	static Logger MYLOGGER = Logger.getLogger(CLASS.getPackage().getName());
	/**
	 * Written after each line that logToConsole ends, and after the one-line GUID list in rule 5,
	 * so output follows the platform's line ending.
	 */
	private String mSeperator = System.getProperty("line.separator");

	/**
	 * Raw text of the -rule value; it stays null when -rule is not given, and ddf_errorinject then
	 * rejects it when parsing.
	 */
	private static String ruleNumber;
	private static final String ARG_RULE_NO = "-rule";
	private static final String ARG_RMRELATIONS = "-rm_rels";
	private static final String ARG_VERBOSE = "-verbose";
	/**
	 * Reset to false by processArguments at the start of every call, so a flag from an earlier run
	 * does not carry over.
	 */
	private static boolean verbose = false;
	/**
	 * Chooses between deleting only the relationships (true) and deleting the related resources
	 * themselves (false) in rules 6, 7 and 8.
	 */
	private static boolean rm_rels = false;
	private static final String DUMMY_STATE_VAL = "dummy";
	/**
	 * Refilled from the local system service on each call before any resource is chosen;
	 * localMEPResource reads it to keep the local system's own resources out of the selection.
	 */
	private static List<String> localIPs = new ArrayList<String>();

	/**
	 * Entry point of the command: returns 125 when a service is missing or the arguments or rule
	 * number cannot be parsed, and otherwise returns 0. An unsupported rule number only prints a
	 * warning and still returns 0.
	 */
	public int ddf_errorinject(Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		final String METHOD = "ddf_errorinject";

		ResourceCachingService rcs = (Activator.getDefault() == null ? null : Activator.getDefault().rcs);
		ILocalSystemService localSystem = (Activator.getDefault() == null ? null : Activator.getDefault().localService);

		if (rcs == null) {
			String msg = "Error: unable to get a handle to Resource Caching Service";
			MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg
					+ " ***");
			logToConsole(err, msg, true);
			return 125;
		}

		if (localSystem == null) {
			String msg = "Error: unable to get a handle to Local System Service";
			MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg
					+ " ***");
			logToConsole(err, msg, true);
			return 125;
		}

		// Must be set before getRandomResources runs, because the local-resource filter compares
		// each candidate with this list.
		localIPs = localSystem.getIPAddresses();

		if (!processArguments(args)) {
			String msg = "Error: Unable to parse command arguments";
			MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg
					+ " ***");
			logToConsole(out, msg, true);
			logToConsole(out, "Usage: smcli " + METHOD + " -rule number [" + ARG_RMRELATIONS + " {true|false}] [" + ARG_VERBOSE + " {true|false}]", true);
			return 125;
		}

		Integer ruleNumberInt;
		try {
			// If no -rule was given but the other flags were valid, ruleNumber is null, parseInt
			// throws NumberFormatException, and the command returns 125 here.
			ruleNumberInt = Integer.parseInt(ruleNumber);

		} catch (NumberFormatException e) {
			String msg = "Error: You should provide an integer for the rule number (i.e. 5)";
			MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg
					+ " ***");
			logToConsole(err, msg, true);
			return 125;
		}

		switch (ruleNumberInt) {
		case 4:
			logToConsole(out, "Trying to inject errors for rule number 4...", true);
			errorInjectRule4(out, rcs);
			break;
		case 5:
			logToConsole(out, "Trying to inject errors for rule number 5...", true);
			errorInjectRule5(out, rcs);
			break;
		case 6:
			logToConsole(out, "Trying to inject errors for rule number 6...", true);
			errorInjectRule6(out, rcs);
			break;
		case 7:
			logToConsole(out, "Trying to inject errors for rule number 7...", true);
			errorInjectRule7(out, rcs);
			break;
		case 8:
			logToConsole(out, "Trying to inject errors for rule number 8...", true);
			errorInjectRule8(out, rcs);
			break;
		default:
			String msg = "Warning: Not supporting error injections for rule number "
					+ ruleNumberInt;
			MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg
					+ " ***");
			logToConsole(err, msg, true);
		}

		return 0;
	}

	/**
	 * Rule 4: selects OperatingSystem resources whose AccessState is 'Unlocked' and deletes every
	 * Server each one runsOn, leaving the operating system without its server.
	 */
	private void errorInjectRule4(Writer out, ResourceCachingService rcs) throws ResourceCachingException, IOException {
		String resourceType = "OperatingSystem";
		String query = "AccessState=='Unlocked'";

		List<ResourceInstance> resources = getRandomResources(out, rcs,
				resourceType, query);
		if (resources != null && resources.size() > 0) {
			logToConsole(out, "Info: Injecting errors to " + resources.size()
					+ " " + resourceType + " resources",
					true);

			for (ResourceInstance resource : resources) {
				if (verbose)
					logToConsole(out, "Verbose: Injecting error to resource "
							+ resource.getResourceId(), true);
				String relatedResourceType = "Server";
				String relationshipType = "runsOn";
				// A single operating system can return several servers, and each one is deleted
				// from the cache.
				ResourceInstance[] servers = rcs.getRelatedResources(
						resource.getResourceReference(), relationshipType,
						relatedResourceType);
				for (ResourceInstance server : servers) {
					if (verbose)
						logToConsole(out, "Verbose: removing Server: " + server.getResourceName(), true);
					rcs.removeResource(server.getResourceReference());
				}
			}
		} else {
			logToConsole(out, "Warning: Unable to find resources from type: "
					+ resourceType, true);
		}
	}

	/**
	 * Rule 5: replaces AccessState on up to ten OperatingSystem resources with the "dummy" value
	 * and writes the change back to the cache.
	 */
	private void errorInjectRule5(Writer out, ResourceCachingService rcs) throws ResourceCollectionException, ResourceCachingException, IOException {
		String resourceType = "OperatingSystem";
		String query = null;

		List<ResourceInstance> resources = getRandomResources(out, rcs, resourceType, query);
		if (resources != null && resources.size() > 0) {
			logToConsole(out, "Info: Injecting error to the following " + resourceType
					+ " resource guids: ", false);

			for (ResourceInstance resource : resources) {
				// The GUIDs are written on one line without newlines, and a single separator after
				// the loop ends that line.
				logToConsole(out, resource.getResourceId() + " ", false);
				// The old property is removed before the new one is set, so the resource holds
				// only the dummy AccessState when changeResource stores it.
				resource.removeProperty("AccessState");
				Property state = new Property("AccessState", DUMMY_STATE_VAL, 1);
				resource.setProperty(state);
				rcs.changeResource(resource);
			}
			out.write(mSeperator);
		} else {
			logToConsole(out, "Warning: Unable to find resources from type: "
					+ resourceType, true);
		}
	}

	/**
	 * Rule 6: disconnects OperatingSystem resources from their IPProtocolEndpoint resources
	 * through the "hosts" relationship.
	 */
	private void errorInjectRule6(Writer out, ResourceCachingService rcs) throws ResourceCachingException, IOException {
		String resourceType = "OperatingSystem";
		String query = null;

		List<ResourceInstance> resources = getRandomResources(out, rcs,
				resourceType, query);
		if (resources != null && resources.size() > 0) {
			logToConsole(out, "Info: Injecting errors to " + resources.size()
					+ " " + resourceType + " resources",
					true);
			out.write(mSeperator);

			for (ResourceInstance resource : resources) {
				if (verbose)
					logToConsole(out, "Verbose: Injecting error to resource "
							+ resource.getResourceId(), true);
				// With rm_rels true only the relationship links are deleted and the endpoints stay
				// in the cache; otherwise the endpoint resources themselves are deleted.
				if (rm_rels) {
					// Asks for relationships whose source is this operating system and whose
					// target is any IPProtocolEndpoint.
					RelationshipInstance[] rels = getRelationships(
							resource.getResourceId(),
							resource.getResourceType(), Position.SOURCE,
							"IPProtocolEndpoint", "hosts", rcs);
					if (rels != null && rels.length > 0)
						for (RelationshipInstance rel : rels) {
							if (verbose)
								logToConsole(
										out,
										"Verbose: removing relationship: "
												+ rel.getSourceReference()
												.getResourceName()
												+ " --- "
												+ rel.getRelationshipType()
												+ " ---> "
												+ rel.getTargetReference()
												.getResourceName(), true);
							rcs.removeRelationship(rel.getRelationshipId());
						}
				} else {
					String relatedResourceType = "IPProtocolEndpoint";
					String relationshipType = "hosts";
					ResourceInstance[] ips = rcs.getRelatedResources(
							resource.getResourceReference(), relationshipType,
							relatedResourceType);
					for (ResourceInstance ip : ips) {
						if (verbose)
							logToConsole(out, "Verbose: removing IPProtocolEndpoint: "
									+ ip.getResourceName(), true);
						rcs.removeResource(ip.getResourceReference());
					}
				}
			}
		} else {
			logToConsole(out, "Warning: Unable to find resources from type: "
					+ resourceType, true);
		}

	}

	/**
	 * Rule 7: the same pattern as rule 6, but for the OperatingSystem "accessedVia"
	 * RemoteServiceAccessPoint link.
	 */
	private void errorInjectRule7(Writer out, ResourceCachingService rcs) throws ResourceCachingException, IOException {
		String resourceType = "OperatingSystem";
		String query = null;

		List<ResourceInstance> resources = getRandomResources(out, rcs,
				resourceType, query);
		if (resources != null && resources.size() > 0) {
			logToConsole(out, "Info: Injecting errors to " + resources.size()
					+ " " + resourceType + " resources",
					true);
			out.write(mSeperator);

			for (ResourceInstance resource : resources) {
				if (verbose)
					logToConsole(out, "Verbose: Injecting error to resource "
							+ resource.getResourceId(), true);
				if (rm_rels) {
					RelationshipInstance[] rels = getRelationships(
							resource.getResourceId(),
							resource.getResourceType(), Position.SOURCE,
							"RemoteServiceAccessPoint", "accessedVia", rcs);
					if (rels != null && rels.length > 0)
						for (RelationshipInstance rel : rels) {
							if (verbose)
								logToConsole(
										out,
										"Verbose: removing relationship: "
												+ rel.getSourceReference()
												.getResourceName()
												+ " --- "
												+ rel.getRelationshipType()
												+ " ---> "
												+ rel.getTargetReference()
												.getResourceName(), true);
							rcs.removeRelationship(rel.getRelationshipId());
						}
				} else {
					String relatedResourceType = "RemoteServiceAccessPoint";
					String relationshipType = "accessedVia";
					ResourceInstance[] rsaps = rcs.getRelatedResources(
							resource.getResourceReference(), relationshipType,
							relatedResourceType);
					for (ResourceInstance rsap : rsaps) {
						if (verbose)
							logToConsole(out, "Verbose: removing RSAP: "
									+ rsap.getResourceName(), true);
						rcs.removeResource(rsap.getResourceReference());
					}
				}
			}
		} else {
			logToConsole(out, "Warning: Unable to find resources from type: "
					+ resourceType, true);
		}

	}

	/**
	 * Rule 8: the same "accessedVia" RemoteServiceAccessPoint removal as rule 7, applied to Server
	 * resources instead of OperatingSystem resources.
	 */
	private void errorInjectRule8(Writer out, ResourceCachingService rcs) throws ResourceCachingException, IOException {
		String resourceType = "Server";
		String query = null;

		List<ResourceInstance> resources = getRandomResources(out, rcs,
				resourceType, query);
		if (resources != null && resources.size() > 0) {
			logToConsole(out, "Info: Injecting errors to " + resources.size()
					+ " " + resourceType + " resources",
					true);
			out.write(mSeperator);

			for (ResourceInstance resource : resources) {
				if (verbose)
					logToConsole(out, "Verbose: Injecting error to resource "
							+ resource.getResourceId(), true);
				if (rm_rels) {
					RelationshipInstance[] rels = getRelationships(
							resource.getResourceId(),
							resource.getResourceType(), Position.SOURCE,
							"RemoteServiceAccessPoint", "accessedVia", rcs);
					if (rels != null && rels.length > 0)
						for (RelationshipInstance rel : rels) {
							if (verbose)
								logToConsole(
										out,
										"Verbose: removing relationship: "
												+ rel.getSourceReference()
												.getResourceName()
												+ " --- "
												+ rel.getRelationshipType()
												+ " ---> "
												+ rel.getTargetReference()
												.getResourceName(), true);
							rcs.removeRelationship(rel.getRelationshipId());
						}
				} else {
					String relatedResourceType = "RemoteServiceAccessPoint";
					String relationshipType = "accessedVia";
					ResourceInstance[] rsaps = rcs.getRelatedResources(
							resource.getResourceReference(), relationshipType,
							relatedResourceType);
					for (ResourceInstance rsap : rsaps) {
						if (verbose)
							logToConsole(out, "Verbose: removing RSAP: "
									+ rsap.getResourceName(), true);
						rcs.removeResource(rsap.getResourceReference());
					}
				}
			}
		} else {
			logToConsole(out, "Warning: Unable to find resources from type: "
					+ resourceType, true);
		}

	}

	/**
	 * Builds a single relationship filter of type relType. The resource identified by guid and
	 * resType is placed on the side that pos names, and any resource of otherResType is placed on
	 * the other side. The filter is then passed to the caching service; every caller here passes
	 * SOURCE.
	 */
	private RelationshipInstance[] getRelationships(String guid, String resType,
			Position pos, String otherResType, String relType,
			ResourceCachingService rcs) throws ResourceCachingException {

		RelationshipListCriteria rlc = new RelationshipListCriteria();
		RelationshipFilter relFilter = new RelationshipFilter(relType);

		if (pos == Position.SOURCE) {
			relFilter.setSourceResourceFilter(new ResourceFilter(guid, resType));
			relFilter.setTargetResourceFilter(new ResourceFilter(otherResType));
		} else {
			relFilter.setTargetResourceFilter(new ResourceFilter(guid, resType));
			relFilter.setSourceResourceFilter(new ResourceFilter(otherResType));
		}
		rlc.addRelationshipFilter(relFilter);

		return rcs.getRelationships(rlc);

	}

	/**
	 * Tells getRelationships which end of the relationship the known resource occupies.
	 */
	public enum Position {
		SOURCE, TARGET
	}

	/**
	 * Returns null when the cache has no resources of the type or matching the query. It returns
	 * an empty list when every match is local, all non-local matches when there are fewer than
	 * ten, and otherwise exactly ten distinct ones chosen at random.
	 */
	private List<ResourceInstance> getRandomResources(Writer out,
			ResourceCachingService rcs, String resourceType, String query) throws ResourceCachingException {

		// A null query, as in rules 5 to 8, selects by resource type alone.
		ResourceListCriteria rlc = new ResourceListCriteria(resourceType, null, query);
		Random randomGenerator = new Random();
		Set<Integer> usedIndicies = new HashSet<Integer>();
		List<ResourceInstance> resultList = new ArrayList<ResourceInstance>();

		ResourceInstance[] res = rcs.getResources(rlc);
		if (res == null || res.length == 0)
			return null;

		List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
		for (ResourceInstance r : res) {
			// Each skipped local resource prints its own Info line, so two local matches produce
			// two messages.
			if (localMEPResource(r)) {
				logToConsole(out, "Info: Skeeping the local MEP resource from being error injected", true);
			} else
				resources.add(r);
		}

		if (resources.size() < 10)
			return resources; // Fewer than ten candidates: no random selection needed.

		int randomInt;

		// Pick ten distinct resources at random.
		for (int i = 1; i <= 10; i++) {

			// Draws indices again until an unused one comes up. For example, with 12 candidates
			// the loop ends with 10 different indices from 0 to 11. With exactly 10 candidates all
			// of them are returned, in random order.
			do {
				randomInt = randomGenerator.nextInt(resources.size());
			} while (usedIndicies.contains(randomInt));

			usedIndicies.add(randomInt);
			resultList.add(resources.get(randomInt));
		}
		return resultList;
	}

	/**
	 * Treats a resource as the local system when any value of its IPv4Address property appears in
	 * localIPs. A missing property or an empty array counts as not local.
	 */
	private boolean localMEPResource(ResourceInstance resource) {
		// The IPv4Address value is expected to be a String array; getPropValue returns null when
		// the property is absent.
		String[] resourceIPs = (String[]) getPropValue(resource, "IPv4Address");
		if (resourceIPs != null && resourceIPs.length > 0
				&& compareIPs(localIPs, Arrays.asList(resourceIPs))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Matches exact strings only, so the same address written differently, such as with leading
	 * zeros, does not count as equal.
	 */
	private boolean compareIPs(List<String> localIPs, List<String> resourceIPs) {
		if (localIPs == null || localIPs.size() == 0 || resourceIPs == null || resourceIPs.size() == 0)
			return false;
		for (String ip : resourceIPs) {
			if (localIPs.contains(ip))
				return true;
		}
		return false;
	}

	/**
	 * Resets the static fields, then reads flag/value pairs whose flag names are matched without
	 * regard to case. A flag whose next argument is missing or begins with "-" makes the result
	 * false. So does any unknown argument, but the loop keeps scanning after it.
	 */
	private static boolean processArguments(String[] args) {
		boolean isValid = true;
		ruleNumber = null;
		rm_rels = false;
		verbose = false;
		if (args.length == 0) {
			isValid = false;
		} else {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase(ARG_RULE_NO)) {
					// Consumes the value by advancing i, so the value is not examined as a flag on
					// the next pass.
					if ((i + 1) < args.length && !args[i + 1].startsWith("-")) {
						ruleNumber = args[++i];
					} else {
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase(ARG_RMRELATIONS)) {
					if ((i + 1) < args.length && !args[i + 1].startsWith("-")) {
						// new Boolean yields true only for "true" in any letter case; any other
						// value, such as "yes", silently becomes false.
						rm_rels = new Boolean(args[++i]);
					} else {
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase(ARG_VERBOSE)) {
					if ((i + 1) < args.length && !args[i + 1].startsWith("-")) {
						verbose = new Boolean(args[++i]);
					} else {
						isValid = false;
					}
				} else {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * Returns the raw value object of the property, or null when the resource has no property with
	 * that ID.
	 */
	private static Object getPropValue(ResourceInstance pResource, String pPropID) {
		Property property = pResource.getProperty( pPropID );
		return property == null ? null : property.getValueObject();
	}
	
	/**
	 * Writes the message, adds the separator when asked, and flushes, so each message appears at
	 * once. A write failure is ignored, so logging never stops an injection.
	 */
	private void logToConsole(Writer writer, String msg, boolean appendNewLine) {
		try {
			writer.write(msg);
			if (appendNewLine)
				writer.write(mSeperator);
			writer.flush();
		} catch (IOException e) {
			// HANDLED, DO NOP HERE
		}
	}
}
