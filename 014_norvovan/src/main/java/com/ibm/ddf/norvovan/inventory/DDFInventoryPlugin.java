/*
 * Supplies the inventory plugin's parts: a list of record prototypes and the inventory parser. The
 * prototypes cover agentless and agent inventory runs, resource-collection entry and return, and
 * transformation errors. getPredicates and getFunctions contribute nothing and return null. Each
 * call to getRecordTypes or getParser builds new objects, so separate calls share no state.
 */
package com.ibm.ddf.norvovan.inventory;

import com.ibm.ddf.norvovan.inventory.parser.NorvoVanInventoryParser;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentAttemptPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentCompletedWithErrorsRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentEnterRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentRunningInvRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessAttemptPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessCompletedWithErrorsRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessEnterRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessRunningInvRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessSkippingPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.GetResCollEnteryRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.GetResCollReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.cas.CouldNotGetCASProxyNoCetRecord;
import com.ibm.ddf.norvovan.inventory.records.cim.CimTransformSessionFailureRecord;
import com.ibm.ddf.norvovan.inventory.records.noncim.NonCimTransformSessionFailureRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import norvovan.Plugin;
import norvovan.base.Parser;
import norvovan.base.Record;
import norvovan.ldr.FunctionImplementation;
import norvovan.ldr.PredicateImplementation;

/**
 * Represent the DDF inventory plugin.
 * 
 */
public class DDFInventoryPlugin implements Plugin {

	/**
	 * The DDF inventory module records.
	 */
	public List<Record> getRecordTypes() {

		// A new list is filled on every call, so a caller may change the returned list without
		// affecting later calls. It holds sixteen records.
		LinkedList<Record> recordTypes = new LinkedList<Record>();

		// Agentless records
		recordTypes.add(new AgentlessEnterRecord());
		recordTypes.add(new AgentlessRunningInvRecord());
		recordTypes.add(new AgentlessAttemptPutCollectionRecord());
		recordTypes.add(new AgentlessCompletedWithErrorsRecord());
		// Only the agentless group has a skipping-put-collection record, which gives the agentless
		// group six records and the agent group five.
		recordTypes.add(new AgentlessSkippingPutCollectionRecord());
		recordTypes.add(new AgentlessReturnRecord());

		// Agent basedRecords
		recordTypes.add(new AgentEnterRecord());
		recordTypes.add(new AgentRunningInvRecord());
		recordTypes.add(new AgentAttemptPutCollectionRecord());
		recordTypes.add(new AgentCompletedWithErrorsRecord());
		recordTypes.add(new AgentReturnRecord());

		// Collecting from all sources
		recordTypes.add(new GetResCollEnteryRecord());
		recordTypes.add(new GetResCollReturnRecord());
		
		// Transformation error records
		recordTypes.add(new CouldNotGetCASProxyNoCetRecord());
		recordTypes.add(new NonCimTransformSessionFailureRecord());
		// The transformation error group adds three record types: one for the CAS proxy and one
		// each for the CIM and non-CIM transform sessions.
		recordTypes.add(new CimTransformSessionFailureRecord());
		
		return recordTypes;
	}

	/**
	 * The inventory parser.
	 */
	public Parser getParser() {

		// A new parser is returned on each call, so parser state is not carried from one caller to
		// the next.
		return new NorvoVanInventoryParser();
	}

	/**
	 * In case of new predicate implementations.
	 */
	public Map<String, PredicateImplementation> getPredicates() {
		// Returns null, not an empty map, so a caller that iterates the result needs a null check.
		return null;
	}

	/**
	 * In case of new function implementations.
	 */
	public Map<String, FunctionImplementation> getFunctions() {
		// Also returns null, so function lookups need the same null check.
		return null;
	}

}
