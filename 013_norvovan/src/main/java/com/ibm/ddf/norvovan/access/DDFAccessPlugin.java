/*
 * Supplies the NorvoVan engine with what it needs to read DDF access records: the record types to
 * recognize and the parser to use. DDFNorvoVan passes it, together with the DDF.ldr resource
 * beside this class, to NorvoVan for the access operation. It provides no custom predicates or
 * functions.
 */
package com.ibm.ddf.norvovan.access;

import com.ibm.ddf.norvovan.access.parser.NorvoVanAccessParser;
import com.ibm.ddf.norvovan.access.records.OSMepAccessEndRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessRcvAllRspRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.OSMepRunningReqAccessRecord;
import com.ibm.ddf.norvovan.access.records.ProtocolRespRcvRecord;
import com.ibm.ddf.norvovan.access.records.cas.CASAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.cim.CIMAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.dcom.DCOMAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessAuthErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessConnErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotAllowedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotPriviledgedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessStartRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import norvovan.Plugin;
import norvovan.base.Parser;
import norvovan.base.Record;
import norvovan.ldr.FunctionImplementation;
import norvovan.ldr.PredicateImplementation;

/**
 * A plug-in which parses the DDF access records.
 */
public class DDFAccessPlugin implements Plugin {

	/**
	 * Builds a new list of thirteen fresh record instances on each call. These are the OS mep
	 * access start, end, running-request and receive-all-responses records, the protocol response
	 * record, and the SSH, DCOM, CIM and CAS start records. The list also holds four SSH error
	 * records for not allowed, not privileged, authentication and connection errors.
	 */
	public List<Record> getRecordTypes() {
		LinkedList<Record> recordTypes = new LinkedList<Record>();
                
                recordTypes.add(new OSMepAccessStartRecord());                                                                                
		recordTypes.add(new OSMepAccessEndRecord());                                                                                
		recordTypes.add(new OSMepRunningReqAccessRecord());
		recordTypes.add(new OSMepAccessRcvAllRspRecord());
                recordTypes.add(new ProtocolRespRcvRecord());
                recordTypes.add(new SSHAccessStartRecord());
                recordTypes.add(new SSHAccessNotAllowedRecord());
                recordTypes.add(new SSHAccessNotPriviledgedRecord());
                recordTypes.add(new SSHAccessAuthErrorRecord());
                recordTypes.add(new SSHAccessConnErrorRecord());
                recordTypes.add(new DCOMAccessStartRecord());
                recordTypes.add(new CIMAccessStartRecord());
                recordTypes.add(new CASAccessStartRecord());
                
		return recordTypes;
	}

	/**
	 * A new parser instance is returned on every call.
	 */
	public Parser getParser() {
		return new NorvoVanAccessParser();
	}
	/**
	 * Returns null rather than an empty map, and getFunctions does the same.
	 */
	public Map<String, PredicateImplementation> getPredicates() {
		return null;
	}

	public Map<String, FunctionImplementation> getFunctions() {
		return null;
	}
}
