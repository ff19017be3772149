/*
 * Collects the records of one DCOM discovery run and tags the run with a "dcom-discovery-result"
 * attribute chosen by the constructor used. The five constructors cover five record sets. These
 * are a response only, a response plus an OS-unknown record, a response with adding and
 * deferred-commit records, a response with adding and integrating records, and no response. Each
 * constructor sets the attribute first, then stores the records, then calls
 * joinAttributes("ip-address"). No result bean is kept, so the attribute is the only outcome
 * marker.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.DCOMDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.DCOMExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.DCOMIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryResponseRcvOSUnknownRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.dcom.DCOMDiscoveryStartRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

public class DCOMDiscoveryEvent extends DiscoveryEvent {

	/**
	 * The attribute key used by every constructor.
	 */
	public static String DCOM_DISCOVERY_RESULT = "dcom-discovery-result";

	/**
	 * The attribute stores the enum's toString form, which is its constant name, for example "OK".
	 */
	public enum DCOMDiscoveryResult {
		NO_RSP, RSP_RCV_NO_PERSISTED, OK
	};

	DCOMDiscoveryStartRecord start;
	DCOMDiscoveryResponseRcvRecord rspRcv = null;
	DCOMDiscoveryResponseRcvOSUnknownRecord rspRcvUnk = null;
	DCOMDiscoveryNoResponseRecord noRsp = null;
	DCOMAddingResourceCollectionRecord adding = null;
	DCOMIntegratingCollectionRecord integrate = null;
	DCOMDeferCommitResourceCollectionRecord defer = null;
	DCOMExecuteCompleteRecord end;

	/**
	 * A response was received but no adding record exists, so the run is tagged
	 * RSP_RCV_NO_PERSISTED.
	 */
	public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
			DCOMDiscoveryResponseRcvRecord rspRcv,
			DCOMExecuteCompleteRecord end) {
		setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
				DCOMDiscoveryResult.RSP_RCV_NO_PERSISTED.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.end = end;
		joinAttributes("ip-address");
	}

	public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
			DCOMDiscoveryResponseRcvRecord rspRcv,
			DCOMDiscoveryResponseRcvOSUnknownRecord rspRcvUnk,
			DCOMExecuteCompleteRecord end) {
		setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
				DCOMDiscoveryResult.NO_RSP.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.rspRcvUnk = rspRcvUnk;
		this.end = end;
		joinAttributes("ip-address");
	}

	/**
	 * This and the next constructor both tag OK. They differ only in whether a defer record or an
	 * integrate record is kept.
	 */
	public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
			DCOMDiscoveryResponseRcvRecord rspRcv,
			DCOMAddingResourceCollectionRecord adding,
			DCOMDeferCommitResourceCollectionRecord defer,
			DCOMExecuteCompleteRecord end) {
		setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
				DCOMDiscoveryResult.OK.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.adding = adding;
		this.defer = defer;
		this.end = end;
		joinAttributes("ip-address");
	}

	public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
			DCOMDiscoveryResponseRcvRecord rspRcv,
			DCOMAddingResourceCollectionRecord adding,
			DCOMIntegratingCollectionRecord integrate,
			DCOMExecuteCompleteRecord end) {
		setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
				DCOMDiscoveryResult.OK.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.adding = adding;
		this.integrate = integrate;
		this.end = end;
		joinAttributes("ip-address");
	}

	/**
	 * With no response, only start, noRsp and end are stored.
	 */
	public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
			DCOMDiscoveryNoResponseRecord noRsp, DCOMExecuteCompleteRecord end) {
		setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
				DCOMDiscoveryResult.NO_RSP.toString()));
		this.start = start;
		this.noRsp = noRsp;
		this.end = end;
		joinAttributes("ip-address");
	}

	@Override
	public String getSymbol() {
		return "dcom_discovery";
	}

	@Override
	public List<Entity> getEntities() {
		// The fixed order is start, rspRcv, rspRcvUnk, noRsp, adding, defer, integrate, end. Null
		// optional records are skipped, but start and end are always added.
		LinkedList<Entity> entities = new LinkedList<Entity>();
		entities.add(start);
		if (rspRcv != null)
			entities.add(rspRcv);
		if (rspRcvUnk != null)
			entities.add(rspRcvUnk);
		if (noRsp != null)
			entities.add(noRsp);
		if (adding != null)
			entities.add(adding);
		if (defer != null)
			entities.add(defer);
		if (integrate != null)
			entities.add(integrate);
		entities.add(end);
		return entities;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

}
