/*
 * Finds operating system resources on the Director server that share an identity with a cloned
 * endpoint, and reports their addresses and names. invoke reads the clone's IP, SSH fingerprint,
 * Tivoli GUID and TWG UID from the state record. It loads every OperatingSystem resource and the
 * accessedVia links from OperatingSystem to RemoteServiceAccessPoint. The fingerprint and GUID are
 * matched to access points, which the links lead back to OS resources; the UID is matched to OS
 * resources directly. IPv4 addresses and names from every match are merged into one set, written
 * as the related_ips property, and a result property of found or notfound is added.
 */
package com.ibm.ddf.pd.functions;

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
 * Find out the related MEP instances from the cloned instance to avoid conflict
 */
public final class ClonedMep implements IPDFunction{

	/**
	 * The RSAP and UID lookup helpers log their own failures and return empty results, so a failed
	 * query in them still lets invoke return "0".
	 */
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	private static final String RET_IP_RESULT = "related_ips";
	private static final String RET_VAL_SUCCESS = "0";

	private static final String MSG_COMPLETED = "Completed";
	private static final String MSG_FAILED = "Failed";
	private static final String MSG_MEP_CLONE_FAILED = "Failed to process director agent keys";
	
	/**
	 * Created lazily by getInstance; the synchronized getter keeps concurrent first calls from
	 * building two instances.
	 */
	private static IPDFunction instance = null;

	/**
	 * private constructor
	 */
	private ClonedMep() {
	}

	/**
	 * get singleton instance
	 * 
	 * @return
	 */
	public synchronized static IPDFunction getInstance() {
		if (instance == null) {
			instance = new ClonedMep();
		}
		return instance;
	}

	public String help() {
		return "HELP: ";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		
		// ipaddress is used only when at least one related resource is found; it is then added to
		// the output so the clone's own address appears with its matches.
		String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);//ip of the cloned mep

		// Both lists start empty, so a skipped or failed lookup makes the isEmpty checks below
		// skip the relationship walk.
		List<ResourceInstance> sshRsap = new ArrayList<ResourceInstance>();	//RSAP of SSH
		List<ResourceInstance> casRsap = new ArrayList<ResourceInstance>();	//RSAP of CAS

		// Each identifier counts as absent when it is null, empty or the literal "notfound", and
		// each one that is present runs its own lookup below.
		String sshFingerprint = Utils.getStateRecordProperty(state.getProperty("ssh_fingerprint"), referenceRetriever);	// A new property holds the SSH fingerprint from microagent
		String tivoliGuid = Utils.getStateRecordProperty(state.getProperty("tivoli_guid"), referenceRetriever);	// A new property holds the Tivoli Guid  from microagent
		String twgUid = Utils.getStateRecordProperty(state.getProperty("twg_uid"), referenceRetriever);	// A new property holds the TWG UID from microagent 
					
		try {
			// Get cached DSCLI Invoker
			IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();
					
			// Sets collapse duplicates. The SSH, CAS and UID paths can return the same OS
			// resource, and getOSResViaRSAP can list one OS more than once.
			Set<String> ipAddresseSet = new HashSet<String>(); 
			Set<String> OSNameSet = new HashSet<String>();
							
			// A null array marks a failed query and ends with "1". An empty array only skips the
			// matching, so the run still returns "0" with result notfound.
			ResourceInstance[] osResources = getOSResources(dsInvoker);
			if (osResources == null) {
				state.setOutput(MSG_FAILED);
				state.setDetails(MSG_MEP_CLONE_FAILED);
				return "1";
			}
			if (osResources != null && osResources.length > 0) {
				// All three lookups, including the UID lookup that does not use these links, run
				// only when at least one accessedVia relationship exists; otherwise nothing is
				// collected.
				RelationshipInstance[] relationships = dsInvoker.getRelationships("accessedVia", "OperatingSystem", "RemoteServiceAccessPoint");

				if (relationships != null && relationships.length != 0) {
													
					// if SSH fingerprint was provided
					if (sshFingerprint != null && !sshFingerprint.isEmpty() && !sshFingerprint.equals("notfound")) {
						sshRsap =  getSSHRSAP(dsInvoker, sshFingerprint);
					}

					// if Tivoli GUID was provided
					if (tivoliGuid != null && !tivoliGuid.isEmpty() && !tivoliGuid.equals("notfound")) {
						casRsap =  getCASRSAP(dsInvoker, tivoliGuid);
					}				

					if (!sshRsap.isEmpty())
					{
						// Each SSH access point is mapped through its relationship to the OS
						// resource that reaches it.
						List<ResourceInstance> osResourceList = getOSResViaRSAP(osResources, relationships, sshRsap);
						if (!osResourceList.isEmpty()){
							for(ResourceInstance osResource : osResourceList){
								String name = (String)osResource.getResourceName();
								// IPv4Address is read as a string array and each address is added
								// separately; a missing or empty array adds nothing.
								String [] ips = (String [])DDFUtilities.getPropValue(osResource, "IPv4Address");

								if (ips != null && ips.length > 0)
									ipAddresseSet.addAll(Arrays.asList(ips));
								
								// Names are collected as well as addresses because the output
								// mixes both; an empty name is ignored.
								if (name != null && !name.isEmpty()){
									OSNameSet.addAll(Collections.singletonList(name));
								}
								
							}
						}
						else
						{
							MYLOGGER.log(Level.WARNING, "Unable to find corresponding OS resources for SSH-fingerptint: " + sshFingerprint);						
						}						
					}

					if (!casRsap.isEmpty())
					{
						// Same relationship walk as the SSH path, applied to the CAS access
						// points.
						List<ResourceInstance> osResourceList = getOSResViaRSAP(osResources, relationships, casRsap);
						if (!osResourceList.isEmpty()){
							for(ResourceInstance osResource : osResourceList){
								String name = (String)osResource.getResourceName();
								String [] ips = (String [])DDFUtilities.getPropValue(osResource, "IPv4Address");

								if (ips != null && ips.length > 0)
									ipAddresseSet.addAll(Arrays.asList(ips));
								
								if (name != null && !name.isEmpty())
									OSNameSet.addAll(Collections.singletonList(name));
							}
						}
						else
						{
							MYLOGGER.log(Level.WARNING, "Unable to find corresponding OS resource for Tivoli Guid: " + tivoliGuid);							
						}
					}
					
					//eventually, lookup OS based on twguid
					if (twgUid != null && !twgUid.isEmpty() && !twgUid.equals("notfound")) {
						// Unlike the fingerprint and GUID, the UID is matched against
						// OperatingSystem resources themselves, so no relationship walk is needed.
						List<ResourceInstance> osResourceList =  getMatchedOSUID(dsInvoker, twgUid);
						if (!osResourceList.isEmpty()){
							for(ResourceInstance osResource : osResourceList){
								String name = (String)osResource.getResourceName();
								String [] ips = (String [])DDFUtilities.getPropValue(osResource, "IPv4Address");

								if (ips != null && ips.length > 0)
									ipAddresseSet.addAll(Arrays.asList(ips));
								
								if (name != null && !name.isEmpty()){
									OSNameSet.addAll(Collections.singletonList(name));
								}
							}
						}
						else
						{
							MYLOGGER.log(Level.WARNING, "Unable to find corresponding OS resource for twguid: " + twgUid);
						}						
					}

				}	// if relationship found

				MYLOGGER.info("------ IPs:----- " + ipAddresseSet);
				MYLOGGER.info("------ Names:--- " + OSNameSet);
				
				// Merging names into the address set lets one collection decide found versus
				// notfound and form the output text.
				ipAddresseSet.addAll(OSNameSet);
					
				if (!ipAddresseSet.isEmpty())
				{
					// The clone's address is added only after the emptiness check, so it can never
					// by itself turn the result into found.
					ipAddresseSet.add(ipaddress);
					
					StringBuilder sb1 = new StringBuilder();					
					StateRecordProperty related_ips_hosts = new StateRecordProperty("related_ips");
					
					// Entries come out in HashSet iteration order, which is not fixed, each
					// followed by two spaces. For example, a set holding hostA and clone address x
					// gives either "hostA  x  " or "x  hostA  ".
					for (String ip : ipAddresseSet) {
						sb1.append(ip);
						sb1.append("  ");
					}
					
					related_ips_hosts.setSimpleValue(sb1.toString());
					state.addProperty(related_ips_hosts);
				}

			} 

			// result is added whenever the OS query succeeds, including when no OS resources or
			// relationships exist; the set is then empty and the value is notfound.
			StateRecordProperty result = new StateRecordProperty("result");
			result.setType(StateRecordProperty.TYPE.string);
			
			if(ipAddresseSet.isEmpty())
				result.setSimpleValue("notfound");
			else	result.setSimpleValue("found");

			state.addProperty(result);
				
				
		} catch (InvokerException e) {
			state.setOutput(MSG_FAILED);
			state.setDetails(MSG_MEP_CLONE_FAILED);
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred ***", e);
			return "1";
		}
		
		// Completed is set for both the found and the notfound outcome.
		state.setOutput(MSG_COMPLETED);
		return RET_VAL_SUCCESS;
	}

	/**
	 * For each access point, takes the source GUID of the first relationship whose target GUID
	 * equals the access point's id, then collects every OS resource with that id. While no
	 * relationship has matched, osGuid stays empty and the access point adds nothing. An OS
	 * reached by two access points is added twice, which the caller's sets absorb.
	 */
	private List<ResourceInstance> getOSResViaRSAP(ResourceInstance[] osResources, RelationshipInstance[] rels, List<ResourceInstance> rsaps) 
	{
		String osGuid ="";
		
		List<ResourceInstance> osResList = new ArrayList<ResourceInstance>();
		
		for(ResourceInstance rsap: rsaps)
		{
			String rsapGuid =(String)rsap.getResourceId();
			
			for(RelationshipInstance rel : rels){
				if (rel.getTgtGuid().equals(rsapGuid)){
					osGuid = rel.getSrcGuid();
					break;
				}					
			}
	
			if (!osGuid.isEmpty()){
				for (ResourceInstance res : osResources) {				
					if (res.getResourceId().equals(osGuid)){ 
						osResList.add(res);
					}					
				}				
			}
		}
		
		return osResList;
	}

	
	/**
	 * get all remote service access points based on access type SSH and SSH_Finger_Print
	 * 
	 * @param dsInvoker
	 * @param sshFingerPrint
	 * @return
	 */
	private List<ResourceInstance> getSSHRSAP(IDSInvoker dsInvoker, String sshFingerPrint) {
		// Puts AccessType SSH and the fingerprint into one criteria list, wraps it in the set that
		// getResources takes, and returns the matching RemoteServiceAccessPoint resources, or an
		// empty list when none match or a call throws.
		Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
		List<ResourceProperty> props = new ArrayList<ResourceProperty>();
		List<ResourceInstance> matchedRsap = new ArrayList<ResourceInstance>();
		
		try {
	
			props.add(new ResourceProperty("AccessType", "SSH", 1));
			props.add(new ResourceProperty("SSHFingerprint", sshFingerPrint, 1));
			set.add(props);
										
			ResourceInstance[] sshRSAPs = dsInvoker.getResources(false, -1, "RemoteServiceAccessPoint", set, null);
			if (sshRSAPs != null && sshRSAPs.length != 0) {
				MYLOGGER.log(Level.INFO, "Found matched SSH RSAP for finger-print: "+ sshFingerPrint);
				// Arrays.asList gives a fixed-size view of the array; callers here only read it.
				matchedRsap = Arrays.asList(sshRSAPs);
			} else
				MYLOGGER.log(Level.WARNING, "No matched SSH RSAP found for finger-print: "	+ sshFingerPrint);
		} catch (ResourceException e) {
			MYLOGGER.log(Level.SEVERE,"*** Exception occurred while creating ResourceProperty ***", e);
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,"*** Exception occurred while retrieving SSH RSAP ***", e);
		}
	
		return matchedRsap;
	}

	/**
	 * Same query shape as getSSHRSAP, but with AccessType CAS and the Tivoli GUID matched against
	 * SystemId.
	 */
	private List<ResourceInstance> getCASRSAP(IDSInvoker dsInvoker, String tivoliGuid) {
		Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
		List<ResourceProperty> props = new ArrayList<ResourceProperty>();
		List<ResourceInstance> matchedRsap = new ArrayList<ResourceInstance>();
		
		try {
			props.add(new ResourceProperty("AccessType", "CAS", 1));
			props.add(new ResourceProperty("SystemId", tivoliGuid, 1));
			set.add(props);
			ResourceInstance[] casRSAPs = dsInvoker.getResources(false, -1,	"RemoteServiceAccessPoint", set, null);
			if (casRSAPs != null && casRSAPs.length != 0) {
				MYLOGGER.log(Level.INFO, "Found matched CAS RSAP for Tivoli Guid: " + tivoliGuid);
				matchedRsap = Arrays.asList(casRSAPs);
			} else
				MYLOGGER.log(Level.WARNING, "No matched CAS RSAP found for TivoliGUID: " + tivoliGuid);
		} catch (ResourceException e) {
			MYLOGGER.log(Level.SEVERE,"*** Exception occurred while creating ResourceProperty ***", e);
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,"*** Exception occurred while retrieving CAS RSAP ***", e);
		}
		return matchedRsap;	
	}
	
	/**
	 * get all OperatingSystem resources whose system GUID matches the given UID
	 * 
	 * @param dsInvoker
	 * @param uid
	 * @return
	 */
	private List<ResourceInstance> getMatchedOSUID(IDSInvoker dsInvoker, String uid) {
		// The UID is matched against SystemGuid. IPv4Address is requested because invoke reads
		// addresses from these results.
		Set<List<ResourceProperty>> set = new HashSet<List<ResourceProperty>>();
		List<ResourceProperty> props = new ArrayList<ResourceProperty>();
		List<ResourceInstance> matchedOS = new ArrayList<ResourceInstance>();
		
		try {
			props.add(new ResourceProperty("SystemGuid", uid,	1));
			set.add(props);
			ResourceInstance[] osResources = dsInvoker.getResources(false, -1, "OperatingSystem", set, new ResourceProperty[] {new ResourceProperty("IPv4Address")});

			if (osResources != null && osResources.length != 0) {
				MYLOGGER.log(Level.INFO, "Found matched OS for twg UID: " + uid);
				matchedOS = Arrays.asList(osResources);
			} else
				MYLOGGER.log(Level.WARNING, "No matched OS found for twg uid: " + uid);
		} catch (ResourceException e) {
			MYLOGGER.log(Level.SEVERE,"*** Exception occurred while creating ResourceProperty ***", e);
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,"*** Exception occurred while retrieving OS resource ***", e);
		}
		
		return matchedOS;
	}

	/**
	 * get all OperatingSystem resources
	 * 
	 * @param dsInvoker
	 * @return
	 */
	private ResourceInstance[] getOSResources(IDSInvoker dsInvoker) {
		// Returns an empty array when nothing is found and null when the query fails. The caller
		// checks for both.
		ResourceInstance[] matchedResources = new ResourceInstance[0];
		try {
			// With no criteria, every OperatingSystem resource is loaded. IPv4Address is requested
			// because invoke reads it from the resources that getOSResViaRSAP selects.
			ResourceInstance[] osResources = dsInvoker.getResources(false, -1,	"OperatingSystem", null, new ResourceProperty[] {new ResourceProperty("IPv4Address")});
			
			if (osResources != null && osResources.length != 0) {
				matchedResources = osResources;
			} else
				MYLOGGER.log(Level.WARNING, "No OperatingSystem resources found");
	
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,"*** Exception occurred while retrieving OS resources ***", e);
			matchedResources = null;
		}
		
		return matchedResources;
	}

}
