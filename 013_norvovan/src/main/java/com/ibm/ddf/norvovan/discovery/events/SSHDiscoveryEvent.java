/*
 * Groups the log records of one SSH discovery run into a single event and tags it with an outcome
 * attribute. Each constructor accepts one record sequence: a start record, then either a response
 * or a no-response record, then optional adding and defer or integrate records, then the end
 * record. Steps that did not occur are left null. getEntities rebuilds the stored records in one
 * fixed order, skipping the nulls, and accept passes the event to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.SSHDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.SSHExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.SSHIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.ssh.SSHDiscoveryStartRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

public class SSHDiscoveryEvent extends DiscoveryEvent {	
	SSHDiscoveryStartRecord start;

	/**
	 * The optional step records below stay null unless their constructor sets them, and
	 * getEntities relies on that null to leave the step out.
	 */
	SSHDiscoveryResponseRcvRecord rspRcv = null;

	SSHDiscoveryNoResponseRecord noRsp = null;

	SSHAddingResourceCollectionRecord adding = null;

	SSHIntegratingCollectionRecord integrate = null;

	SSHDeferCommitResourceCollectionRecord defer = null;

	SSHExecuteCompleteRecord end;

	/**
	 * A response arrived but nothing was added or committed, so the run is marked as received but
	 * not persisted.
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start, SSHDiscoveryResponseRcvRecord rspRcv,
			SSHExecuteCompleteRecord end) {
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT, SSHDiscoveryResult.RSP_RCV_NO_PERSISTED.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.end = end;
		joinAttributes(new String[] { "ip-address" });
	}

	/**
	 * A response arrived and the collection was added, but its commit was deferred; this still
	 * counts as OK.
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start, SSHDiscoveryResponseRcvRecord rspRcv,
			SSHAddingResourceCollectionRecord adding, SSHDeferCommitResourceCollectionRecord defer,
			SSHExecuteCompleteRecord end) {
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT, SSHDiscoveryResult.OK.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.adding = adding;
		this.defer = defer;
		this.end = end;
		joinAttributes(new String[] { "ip-address" });
	}

	/**
	 * A response arrived and the collection was added and integrated directly, so the result is
	 * OK.
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start, SSHDiscoveryResponseRcvRecord rspRcv,
			SSHAddingResourceCollectionRecord adding, SSHIntegratingCollectionRecord integrate,
			SSHExecuteCompleteRecord end) {
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT, SSHDiscoveryResult.OK.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.adding = adding;
		this.integrate = integrate;
		this.end = end;
		joinAttributes(new String[] { "ip-address" });
	}

	/**
	 * No response was received, so only start, no-response and end are stored. The join list also
	 * includes "ssh-fail-rc".
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start, SSHDiscoveryNoResponseRecord noRsp,
			SSHExecuteCompleteRecord end) {
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT, SSHDiscoveryResult.NO_RSP.toString()));
		this.start = start;
		this.noRsp = noRsp;
		this.end = end;
		joinAttributes(new String[] { "ip-address", "ssh-fail-rc" });
	}

	public String getSymbol() {
		return "ssh_discovery";
	}

	/**
	 * The order is start, response or no-response, adding, defer, integrate, end. For example, the
	 * OK-with-defer constructor yields five entities in that order.
	 */
	public List<Entity> getEntities() {
		LinkedList<Entity> entities = new LinkedList<Entity>();
		entities.add(this.start);
		if (this.rspRcv != null)
			entities.add(this.rspRcv);
		if (this.noRsp != null)
			entities.add(this.noRsp);
		if (this.adding != null)
			entities.add(this.adding);
		if (this.defer != null)
			entities.add(this.defer);
		if (this.integrate != null)
			entities.add(this.integrate);
		entities.add(this.end);
		return entities;
	}

	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Attribute key under which every constructor stores its SSHDiscoveryResult name.
	 */
	public static String SSH_DISCOVERY_RESULT = "ssh-discovery-result";

	/**
	 * NO_RSP comes from the no-response constructor, RSP_RCV_NO_PERSISTED from the three-record
	 * response constructor, and OK from both five-record constructors.
	 */
	public static enum SSHDiscoveryResult {
		NO_RSP, 
		RSP_RCV_NO_PERSISTED, 
		OK;
	}
}
