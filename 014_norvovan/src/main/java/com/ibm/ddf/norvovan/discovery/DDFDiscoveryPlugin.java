/*
 * Plugs the discovery analysis into norvovan through the Plugin interface. getRecordTypes builds a
 * fresh list of 32 record prototypes, grouped by protocol in the order SSH, DCOM, CAS, CIM and
 * then SLP, and getParser creates a new NorvoVanDiscoveryParser. The methods share no state and
 * need no call order, and getRecordTypes and getParser build new objects on every call, so a
 * caller may change what it gets without affecting later calls.
 */
package com.ibm.ddf.norvovan.discovery;

import com.ibm.ddf.norvovan.discovery.parser.NorvoVanDiscoveryParser;
import com.ibm.ddf.norvovan.discovery.records.CASCreatingIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoverySLPResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.CASDiscoveryUpdateErrorRecord;
import com.ibm.ddf.norvovan.discovery.records.CASNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.CASStartCreateIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoverySLPResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMDiscoveryUpdateErrorRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMNotReachableRecord;
import com.ibm.ddf.norvovan.discovery.records.CIMStartCreateIPProtRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryResponseRcvOSUnknownRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryUpdateErrorRecord;
import com.ibm.ddf.norvovan.discovery.records.SLPAbleToConnetRecord;
import com.ibm.ddf.norvovan.discovery.records.SLPUnableToConnectRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryUpdateErrorRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import norvovan.Plugin;
import norvovan.base.Parser;
import norvovan.base.Record;
import norvovan.ldr.FunctionImplementation;
import norvovan.ldr.PredicateImplementation;

/**
 * Registers the discovery record types and the parser with norvovan, and adds no custom
 * predicates or functions.
 */
public class DDFDiscoveryPlugin implements Plugin {

	/**
	 * Returns one default-constructed instance per record class; within this plugin, this list is
	 * the only place record classes are handed to norvovan, so a new record class has to be added
	 * here.
	 */
	public List<Record> getRecordTypes() {
		// A LinkedList keeps insertion order, so the returned order is exactly the order of the
		// add calls below.
		LinkedList<Record> recordTypes = new LinkedList<Record>();
        // SSH group: six types following one SSH discovery from start, through a response or no
        // response and a collection update or update error, to its end.
        recordTypes.add(new SSHDiscoveryStartRecord());
        recordTypes.add(new SSHDiscoveryResponseRcvRecord());
        recordTypes.add(new SSHDiscoveryNoResponseRecord());
        recordTypes.add(new SSHDiscoveryUpdateCollectionRecord());
        recordTypes.add(new SSHDiscoveryUpdateErrorRecord());
        recordTypes.add(new SSHDiscoveryEndRecord());
        // DCOM group: seven types, the SSH set plus a separate record for a response whose OS is
        // unknown.
        recordTypes.add(new DCOMDiscoveryStartRecord());
        recordTypes.add(new DCOMDiscoveryResponseRcvRecord());
        recordTypes.add(new DCOMDiscoveryResponseRcvOSUnknownRecord());
        recordTypes.add(new DCOMDiscoveryNoResponseRecord());
        recordTypes.add(new DCOMDiscoveryUpdateCollectionRecord());
        recordTypes.add(new DCOMDiscoveryUpdateErrorRecord());
        recordTypes.add(new DCOMDiscoveryEndRecord());
        
        // CAS group: nine types, the six discovery steps with the response tied to SLP, plus
        // CASStartCreateIPProtRecord, CASNotReachableRecord and CASCreatingIPProtRecord.
        recordTypes.add(new CASDiscoveryStartRecord());
        recordTypes.add(new CASDiscoverySLPResponseRcvRecord());
        recordTypes.add(new CASDiscoveryNoResponseRecord());
        recordTypes.add(new CASDiscoveryUpdateCollectionRecord());
        recordTypes.add(new CASDiscoveryUpdateErrorRecord());
        recordTypes.add(new CASDiscoveryEndRecord());
        recordTypes.add(new CASStartCreateIPProtRecord());
        recordTypes.add(new CASNotReachableRecord());
        recordTypes.add(new CASCreatingIPProtRecord());
        
        
        // CIM group: eight types, mirroring the CAS group except that it has no counterpart of
        // CASCreatingIPProtRecord.
        recordTypes.add(new CIMDiscoveryStartRecord());
        recordTypes.add(new CIMDiscoverySLPResponseRcvRecord());
        recordTypes.add(new CIMDiscoveryNoResponseRecord());
        recordTypes.add(new CIMDiscoveryUpdateCollectionRecord());
        recordTypes.add(new CIMDiscoveryUpdateErrorRecord());
        recordTypes.add(new CIMDiscoveryEndRecord());
        recordTypes.add(new CIMStartCreateIPProtRecord());
        recordTypes.add(new CIMNotReachableRecord());
        
        // The last two types cover SLP connection success and failure, listed on their own after
        // the protocol groups.
        recordTypes.add(new SLPAbleToConnetRecord());
        recordTypes.add(new SLPUnableToConnectRecord());
  	    return recordTypes;
	}

	/**
	 * A new parser instance per call, so no parser state is carried from one caller to the next.
	 */
	public Parser getParser() {
		return new NorvoVanDiscoveryParser();  
	}

	/**
	 * Yields null rather than an empty map, so anything reading the result has to check for null
	 * first.
	 */
	public Map<String, PredicateImplementation> getPredicates() {
		return null; 
	}
	
	/**
	 * Same null return as getPredicates, for functions.
	 */
	public Map<String, FunctionImplementation> getFunctions() {
		return null; 
	}

}
