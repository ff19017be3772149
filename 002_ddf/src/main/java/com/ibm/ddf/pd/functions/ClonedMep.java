/*
 * Finds operating system resources related to an endpoint through up to three identifiers read
 * from the state record. An SSH fingerprint and a Tivoli GUID are matched to
 * RemoteServiceAccessPoint resources, which are then mapped back to operating systems through
 * "accessedVia" relationships. A twg uid is matched directly against the SystemGuid of
 * OperatingSystem resources. The IPv4 addresses and names of every matched OS go into one set,
 * which is written as "related_ips" together with the input ipaddress, and a "result" of "found"
 * or "notfound" follows. The lookup helpers log their own exceptions and return empty lists, so a
 * failed lookup for one identifier just contributes nothing.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This functions will look for operating systems matching the given ssh fingerprint, tivoli guid or twg uid.
 * It returns a list of ips and names of the operating systems found
 * back to the plugin to let the invoker know, if corresponding ips are found.
 * 
 * parms: None.
 * 
 * Properties:
 *
 * 1. ipaddress: added to the related ips when any are found.
 * 2. ssh_fingerprint: matched against the SSH remote service access points.
 * 3. tivoli_guid: matched against the CAS remote service access points.
 * 4. twg_uid: matched against the SystemGuid of the operating systems.
 * 
 * <br>result: The output will contain the following information
 *<br> found/notfound depending on whether related ips or names were found
 *<br> related_ips: the related ips and host names, when found
 *<br>
 * Return Values <br>
 * <br>Normal  0. Completed
 * <br>Failed  1. Failed to process director agent keys.
 * 
 */
@Copyright
(
	"\n\nLicensed Materials - Property of Acme Ltd\n\n" +
	"(C) Copyright Acme Ltd 2013 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Acme Ltd.\n\n\n"
)

public final class ClonedMep implements IPDFunction {
	
	// Shared by all instances; exceptions from the invoker queries are logged here at SEVERE, and
	// misses are logged at WARNING.
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	// Name of the state property that holds the space-separated addresses and host names when at
	// least one match is found.
	private static final String RET_IP_RESULT = "related_ips";
		
	private static final String RET_VAL_SUCCESS = "0";
	private static final String MSG_COMPLETED = "Completed";
	private static final String MSG_FAILED = "Failed";
	private static final String MSG_MEP_CLONE_FAILED = "Failed to process director agent keys";
	
	// Lazily created by getInstance; the private constructor means that method is the only way to
	// obtain the object.
	private static IPDFunction instance = null;

	/*************************************************************************************
	 * Private constructor so we can implement this as a singleton.
	 * 
	 *************************************************************************************/
	private ClonedMep() {}

	/*************************************************************************************
	 * Return my singleton object.
	 * 
	 *************************************************************************************/
	public static synchronized IPDFunction getInstance() {
		
		// getInstance is synchronized, so two callers racing on the first call still share a
		// single instance.
		if(instance == null)
			instance = new ClonedMep();
		return instance;
	}

	/*************************************************************************************
	 * Return the help information.
	 *************************************************************************************/
	public String help() {
		return "HELP: ";
	}

	/*************************************************************************************
	 * Invoke this function against a given statecord. Return the results to the state 
	 * record.
	 * 
	 *************************************************************************************/
	public String invoke(final StateRecord state, final IStateProperty referenceRetriever) {

		// ipaddress is never used for matching; it is only appended to the output set after some
		// other address or name was found.
		final String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
		
		// Both lists start empty so the isEmpty checks further down work when the fingerprint or
		// GUID is absent and its query is skipped.
		List<ResourceInstance> sshRsap = new ArrayList<ResourceInstance>();
		List<ResourceInstance> casRsap = new ArrayList<ResourceInstance>();
		
		final String sshFingerprint = Utils.getStateRecordProperty(state.getProperty("ssh_fingerprint"), referenceRetriever);
		final String tivoliGuid = Utils.getStateRecordProperty(state.getProperty("tivoli_guid"), referenceRetriever);
		final String twgUid = Utils.getStateRecordProperty(state.getProperty("twg_uid"), referenceRetriever);
			
		try {
			// One invoker is fetched up front and reused for the relationship query and every
			// resource query below.
			final IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();
			Set<String> ipAddresseSet = new HashSet<String>();
			Set<String> OSNameSet = new HashSet<String>();
			ResourceInstance[] osResources = getOSResources(dsInvoker);
			// A null here means getOSResources hit an InvokerException, which is reported as a
			// failure; an empty array instead skips all matching and ends in "notfound".
			if (osResources == null) {
				state.setOutput(MSG_FAILED);
				state.setDetails(MSG_MEP_CLONE_FAILED);
				return "1";
			}
			
			if (osResources != null && osResources.length > 0) {
							
				// Each relationship links an OS (source guid) to an access point (target guid).
				// When none exist, all three lookups are skipped, including the twg uid one, which
				// does not itself use them.
				RelationshipInstance[] relationships = dsInvoker.getRelationships("accessedVia", "OperatingSystem", "RemoteServiceAccessPoint");
				if (relationships != null && relationships.length != 0) {
													
					// A value of "notfound" is treated the same as a missing or empty fingerprint,
					// so no SSH query is made.
					if ((sshFingerprint != null && !sshFingerprint.isEmpty()) && !sshFingerprint.equals("notfound")) {
						sshRsap = getSSHRSAP(dsInvoker, sshFingerprint);
					}
					if ((tivoliGuid != null && !tivoliGuid.isEmpty()) &&  !tivoliGuid.equals("notfound")) {
						casRsap = getCASRSAP(dsInvoker, tivoliGuid);
					}
											
					if (!sshRsap.isEmpty()) {
						final List<ResourceInstance> osResourceList = getOSResViaRSAP(osResources, relationships, sshRsap);
						
						if (!osResourceList.isEmpty()) {									
							for (ResourceInstance osResource : osResourceList) {
								
								String name = osResource.getResourceName();
								// IPv4Address is read as a String array, and every entry is added;
								// a missing or empty array adds nothing for this OS.
								final String ips[] = (String[]) DDFUtilities.getPropValue(osResource, "IPv4Address");
							
								if (ips != null && ips.length > 0) {
									ipAddresseSet.addAll(Arrays.asList(ips));
								}
								
								if (name != null && !name.isEmpty()) {
									// Using sets means an address or name reached through more
									// than one identifier, or through several access points, is
									// kept only once.
									OSNameSet.addAll(Collections.singletonList(name));
								}
															
																		
							}
							
						}
																	
						else {
							MYLOGGER.log(Level.WARNING, "Unable to find corresponding OS resources for SSH-fingerptint: " + sshFingerprint);
						}
					}
								
	
					if (!casRsap.isEmpty()) {
						
						final List<ResourceInstance> osResourceList = getOSResViaRSAP(osResources, relationships, casRsap);
						
						if (!osResourceList.isEmpty()) {	
							for (ResourceInstance osResource : osResourceList) {
									
								String name = osResource.getResourceName();
								final String ips[] = (String[]) DDFUtilities.getPropValue(osResource, "IPv4Address");
							
								if (ips != null && ips.length > 0) {
									ipAddresseSet.addAll(Arrays.asList(ips));
								}
								
								if (name != null && !name.isEmpty()) {
									OSNameSet.addAll(Collections.singletonList(name));
								}
															
																		
							}
				
						}
									
						else {
							MYLOGGER.log(Level.WARNING, "Unable to find corresponding OS resource for Tivoli Guid: " + tivoliGuid);
						}
					}
						
						
					// Unlike the two access-point lookups, the twg uid is matched straight against
					// OperatingSystem resources by SystemGuid.
					if (twgUid != null && !twgUid.isEmpty() && !twgUid.equals("notfound")) {
						
						List<ResourceInstance> osResourceList = getMatchedOSUID(dsInvoker, twgUid);
						
						if (!osResourceList.isEmpty()) {
							for (ResourceInstance osResource : osResourceList) {
							
								String name = osResource.getResourceName();
								final String ips[] = (String[]) DDFUtilities.getPropValue(osResource, "IPv4Address");
							
								if (ips != null && ips.length > 0) {
									ipAddresseSet.addAll(Arrays.asList(ips));
								}
								
								if (name != null && !name.isEmpty()) {
									OSNameSet.addAll(Collections.singletonList(name));
								}
															
																		
							}
				
						}
										
						else {
							MYLOGGER.log(Level.WARNING, "Unable to find corresponding OS resource for twguid: " + twgUid);
						}
					}
				}
				MYLOGGER.info("------ IPs:----- " + ipAddresseSet);
				MYLOGGER.info("------ Names:--- " + OSNameSet);
					 											
			
				// Names are merged into the address set so that both end up in one output string;
				// a name identical to an address collapses into one entry.
				ipAddresseSet.addAll(OSNameSet);
				if (!ipAddresseSet.isEmpty()) 	{
					ipAddresseSet.add(ipaddress);
					final StringBuilder sb1 = new StringBuilder();
					final StateRecordProperty related_ips_hosts = new StateRecordProperty(RET_IP_RESULT);
					
					for (String ip : ipAddresseSet) {
						sb1.append(ip);
						sb1.append("  ");
					}
					
					related_ips_hosts.setSimpleValue(sb1.toString());
					state.addProperty(related_ips_hosts);
				}
			
			}
			
			StateRecordProperty result = new StateRecordProperty("result");
			result.setType(StateRecordProperty.TYPE.string);
			// At this point the set includes names and the input ipaddress, so "found" means at
			// least one address or name was matched. An empty OS list, or no relationships, also
			// lands here with "notfound".
			if (ipAddresseSet.isEmpty())
				result.setSimpleValue("notfound");
			
			else 
				result.setSimpleValue("found");
		
			state.addProperty(result);
		}
		
		catch (InvokerException e) {
			state.setOutput(MSG_FAILED);
			state.setDetails(MSG_MEP_CLONE_FAILED);
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred ***", e);
			return "1";
		}
		
		
		state.setOutput(MSG_COMPLETED);
		return RET_VAL_SUCCESS;
	}
	
	// For each access point, takes the source guid of the first relationship whose target is that
	// access point's id, then adds every OS resource with that id. osGuid is declared outside the
	// loop and keeps its last value from one access point to the next. Two access points on the
	// same OS add it twice; the caller's sets absorb the duplicates.
	private List<ResourceInstance> getOSResViaRSAP(final ResourceInstance[] osResources, final RelationshipInstance[] rels, List<ResourceInstance> rsaps) {
		
		String osGuid = "";
		List<ResourceInstance> osResList = new ArrayList<ResourceInstance>();
		
		for (final ResourceInstance rsap : rsaps) {
			
			final String rsapGuid = rsap.getResourceId();
			for (RelationshipInstance rel : rels) {
				
				if (rel.getTgtGuid().equals(rsapGuid)) {
					osGuid = rel.getSrcGuid();
					break;
				}
			}
			
			if (!osGuid.isEmpty()) {
				for (ResourceInstance res : osResources) {
					
					if (res.getResourceId().equals(osGuid)) {
						osResList.add(res);
					}
					
				}
			}
						
		}
		
		return osResList;
	}
	
	// Builds a single condition list, AccessType SSH plus SSHFingerprint, as the only entry of the
	// filter set. It returns the matches as a list view over the result array, or an empty list
	// when nothing matches or any exception is logged.
	private List<ResourceInstance> getSSHRSAP(final IDSInvoker dsInvoker, final String sshFingerPrint) {
		
		Set<List<Condition>> set = new HashSet<List<Condition>>();
		List<Condition> props = new ArrayList<Condition>();
		List<ResourceInstance> matchedRsap = new ArrayList<ResourceInstance>();
		try {
			props.add(new Condition(new ResourceProperty("AccessType", "SSH", ResourceProperty.STRING)));
			props.add(new Condition(new ResourceProperty("SSHFingerprint", sshFingerPrint, ResourceProperty.STRING)));
			set.add(props);
			
			final FilterRecord filter = new FilterRecord(set);
						
			// RemoteServiceAccessPoint resources are queried with the filter and no extra
			// properties requested; only their resource ids are used afterwards.
			final ResourceInstance[] sshRSAPs = dsInvoker.getResources(false, -1, "RemoteServiceAccessPoint", filter, null);
			if (sshRSAPs != null && sshRSAPs.length != 0) {
				MYLOGGER.log(Level.INFO, "Found matched SSH RSAP for finger-print: " + sshFingerPrint);
				matchedRsap = Arrays.asList(sshRSAPs);
				
			}
			
			else {
				MYLOGGER.log(Level.WARNING, "No matched SSH RSAP found for finger-print: " + sshFingerPrint);
			}
		}
		
		catch (ResourceException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating ResourceProperty ***", e);
		}
		
		catch (RuleParserException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating Condition ***", e);
		}
		
		catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while retrieving SSH RSAP ***", e);
		}
		return matchedRsap;
	}

	// Same shape as getSSHRSAP, but matches AccessType CAS with the Tivoli GUID in SystemId;
	// failures are logged and yield an empty list.
	private List<ResourceInstance> getCASRSAP(final IDSInvoker dsInvoker, final String tivoliGuid) {
		
		final Set<List<Condition>> set = new HashSet<List<Condition>>();
		final List<Condition> props = new ArrayList<Condition>();
		List<ResourceInstance> matchedRsap = new ArrayList<ResourceInstance>();
		try {
			props.add(new Condition(new ResourceProperty("AccessType", "CAS", ResourceProperty.STRING)));
			props.add(new Condition(new ResourceProperty("SystemId", tivoliGuid, ResourceProperty.STRING)));
			
			set.add(props);
			
			final FilterRecord filter = new FilterRecord(set);
			
			final ResourceInstance[] casRSAPs = dsInvoker.getResources(false, -1, "RemoteServiceAccessPoint", filter, null);
			if (casRSAPs != null && casRSAPs.length != 0) {
				MYLOGGER.log(Level.INFO, "Found matched CAS RSAP for Tivoli Guid: " + tivoliGuid);
				matchedRsap = Arrays.asList(casRSAPs);
				
			}
			
			else {
				MYLOGGER.log(Level.WARNING, "No matched CAS RSAP found for TivoliGUID: " + tivoliGuid);
			}
		}
		
		catch (ResourceException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating ResourceProperty ***", e);
		}
		
		catch (RuleParserException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating Condition ***", e);
		}
		
		catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while retrieving CAS RSAP ***", e);
		}
		
		return matchedRsap;
	}

	// Filters OperatingSystem resources on SystemGuid and asks for IPv4Address, so that invoke can
	// read the addresses from the returned instances.
	private List<ResourceInstance> getMatchedOSUID(final IDSInvoker dsInvoker, String uid) {
		
		Set<List<Condition>> set = new HashSet<List<Condition>>();
		List<Condition> props = new ArrayList<Condition>();
		List<ResourceInstance> matchedOS = new ArrayList<ResourceInstance>();
		try {
			props.add(new Condition(new ResourceProperty("SystemGuid", uid, ResourceProperty.STRING)));
			
			set.add(props);
			
			final FilterRecord filter = new FilterRecord(set);		
			
			// Requesting IPv4Address here is what lets invoke read that property from each matched
			// OS without another query.
			final ResourceProperty[] retProp = { new ResourceProperty("IPv4Address") };
			final ResourceInstance[] osResources = dsInvoker.getResources(false, -1, "OperatingSystem", filter, retProp);
			if (osResources != null && osResources.length != 0) {
				MYLOGGER.log(Level.INFO, "Found matched OS for twg UID: " + uid);
				matchedOS = Arrays.asList(osResources);
				
			}
			
			else {
				MYLOGGER.log(Level.WARNING, "No matched OS found for twg uid: " + uid);
			}
		}
		
		catch (ResourceException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating ResourceProperty ***", e);
		}
		
		catch (RuleParserException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating Condition ***", e);
		}
		
		catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while retrieving OS resource ***", e);
		}
		
		return matchedOS;
	}

	// Returns an empty array when nothing is found and null on InvokerException, which invoke
	// reports as a failure.
	private ResourceInstance[] getOSResources(final IDSInvoker dsInvoker) {
		
		// Defaults to an empty array so that a null or empty reply from the invoker reads as "no
		// OS found" rather than as a failure.
		ResourceInstance[] matchedResources = new ResourceInstance[0];
		
		try {				
			final ResourceProperty[] retProp = { new ResourceProperty("IPv4Address") };
			// No filter is passed, so every OperatingSystem resource is returned with IPv4Address;
			// getOSResViaRSAP searches this array by resource id.
			final ResourceInstance[] osResources = dsInvoker.getResources(false, -1, "OperatingSystem", null, retProp);
			if (osResources != null && osResources.length != 0) {
				matchedResources = osResources;
				
			}
			
			else {
				MYLOGGER.log(Level.WARNING, "No OperatingSystem resources found");
			}
		}
		
		catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred while retrieving OS resources ***", e);
			// Replaces the empty default so that invoke can tell a failed query apart from an
			// empty one.
			matchedResources = null;
		}
		
		return matchedResources;
		
	}
		
}
