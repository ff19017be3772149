/*
 * Plugs discovery handling into the norvovan framework. getRecordTypes returns one new instance of
 * each discovery record type, and getParser returns a new NorvoVanDiscoveryParser. The predicate
 * and function lookups both return null. The records are grouped by protocol: SSH, then DCOM, then
 * CAS over SLP, then CIM over SLP, with one SLP dummy-service record last. Each call builds fresh
 * objects, so no record or parser instance is shared between callers.
 */
package com.ibm.ddf.norvovan.discovery;

import com.ibm.ddf.norvovan.discovery.parser.NorvoVanDiscoveryParser;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CASDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CASExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CASIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CIMDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CIMExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CIMIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.DCOMDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.DCOMExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.DCOMIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.SSHDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.SSHExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.SSHIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASCreatingIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASServiceAttributesRecord;
import com.ibm.ddf.norvovan.discovery.records.cas.CASStartCreateIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.cim.CIMAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryResponseRcvOSUnknownRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.slp.CASSLPDiscoveryNoServicesLocated;
import com.ibm.ddf.norvovan.discovery.records.slp.CASSLPDiscoveryRunningQElement;
import com.ibm.ddf.norvovan.discovery.records.slp.CASSLPDiscoveryServicesLocated;
import com.ibm.ddf.norvovan.discovery.records.slp.CIMSLPDiscoveryNoServicesLocated;
import com.ibm.ddf.norvovan.discovery.records.slp.CIMSLPDiscoveryRunningQElement;
import com.ibm.ddf.norvovan.discovery.records.slp.CIMSLPDiscoveryServicesLocated;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCASNotSubmittingRunnable;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMCreatingIPPE;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMCreatingOSHostsIPRel;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.slp.SLPCIMNotSubmittingRunnable;
import com.ibm.ddf.norvovan.discovery.records.slp.twg.SLPStartLocateDummyService;
import com.ibm.ddf.norvovan.discovery.records.slp.wbem.SLPCIMNoWbem;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHDiscoveryStartRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import norvovan.Plugin;
import norvovan.base.Parser;
import norvovan.base.Record;
import norvovan.ldr.FunctionImplementation;
import norvovan.ldr.PredicateImplementation;

/**
 * DDFDiscoveryPlugin for norvovan.
 * 
 */
public class DDFDiscoveryPlugin implements Plugin {

	/** {@inheritDoc} */
	public List<Record> getRecordTypes() {
		// A new list is built on every call, so a caller that changes it does not affect the list
		// any other call returns.
		LinkedList<Record> recordTypes = new LinkedList<Record>();
		
		// SSH records: the discovery start and the two response outcomes, then an adding record
		// and SSH subclasses of the three collection record kinds kept in abstractbasicdisc.
		recordTypes.add(new SSHDiscoveryStartRecord());
		recordTypes.add(new SSHDiscoveryResponseRcvRecord());
		recordTypes.add(new SSHDiscoveryNoResponseRecord());
		recordTypes.add(new SSHAddingResourceCollectionRecord());
		recordTypes.add(new SSHDeferCommitResourceCollectionRecord());
		recordTypes.add(new SSHIntegratingCollectionRecord());
		recordTypes.add(new SSHExecuteCompleteRecord());
		
		// DCOM has two response-received records, one of them for an unknown OS, ahead of the
		// no-response case.
		recordTypes.add(new DCOMDiscoveryStartRecord());
		recordTypes.add(new DCOMDiscoveryResponseRcvRecord());
		recordTypes.add(new DCOMDiscoveryResponseRcvOSUnknownRecord());
		recordTypes.add(new DCOMDiscoveryNoResponseRecord());	

		// The DCOM collection records mirror the SSH set one for one.
		recordTypes.add(new DCOMAddingResourceCollectionRecord());
		recordTypes.add(new DCOMDeferCommitResourceCollectionRecord());
		recordTypes.add(new DCOMIntegratingCollectionRecord());
		recordTypes.add(new DCOMExecuteCompleteRecord());
		
		// CAS over SLP: the not-submitting and running-queue records come first. They are followed
		// by services located or not located, service attributes, the collection records, and the
		// IP-protocol and not-reachable records.
		recordTypes.add(new SLPCASNotSubmittingRunnable());
		recordTypes.add(new CASSLPDiscoveryRunningQElement());
		recordTypes.add(new CASSLPDiscoveryServicesLocated());
		recordTypes.add(new CASSLPDiscoveryNoServicesLocated());
		recordTypes.add(new CASServiceAttributesRecord());
		recordTypes.add(new CASAddingResourceCollectionRecord());
		recordTypes.add(new CASDeferCommitResourceCollectionRecord());
		recordTypes.add(new CASIntegratingCollectionRecord());
		recordTypes.add(new CASExecuteCompleteRecord());
		recordTypes.add(new CASStartCreateIPProtRecord());
		recordTypes.add(new CASNotReachableRecord());
		recordTypes.add(new CASCreatingIPProtRecord());
		
		// CIM over SLP follows the CAS layout but adds SLPCIMNoWbem and an OS-hosts-IP relation
		// record, and it has no service-attributes record.
		recordTypes.add(new SLPCIMNotSubmittingRunnable());
		recordTypes.add(new CIMSLPDiscoveryRunningQElement());
		recordTypes.add(new CIMSLPDiscoveryServicesLocated());
		recordTypes.add(new CIMSLPDiscoveryNoServicesLocated());
		recordTypes.add(new CIMAddingResourceCollectionRecord());
		recordTypes.add(new CIMDeferCommitResourceCollectionRecord());
		recordTypes.add(new CIMIntegratingCollectionRecord());
		recordTypes.add(new CIMExecuteCompleteRecord());
		recordTypes.add(new SLPCIMNoWbem());
		recordTypes.add(new SLPCIMCreatingIPPE());
		recordTypes.add(new SLPCIMNotReachableRecord());
		recordTypes.add(new SLPCIMCreatingOSHostsIPRel());
		
		// The only record taken from the twg sub-package; it sits outside the per-protocol groups.
		recordTypes.add(new SLPStartLocateDummyService());
		
		return recordTypes;
	}

	/** {@inheritDoc} */
	public Parser getParser() {
		// A fresh parser is created per call, like the record list.
		return new NorvoVanDiscoveryParser();
	}

	/** {@inheritDoc} */
	public Map<String, PredicateImplementation> getPredicates() {
		// No predicates are supplied; the result is null rather than an empty map.
		return null;
	}

	/** {@inheritDoc} */
	public Map<String, FunctionImplementation> getFunctions() {
		// Functions are likewise returned as null.
		return null;
	}
}
