/*
 * Assembles the records of one CIM discovery run over SLP into a single event. The four
 * constructors take the record sets of four paths: an SLP response whose return code is inspected,
 * a response with adding and deferred-commit records, a response with adding and integrating
 * records, and no services located. Each constructor calls joinAttributes("ip-address") last.
 * getEntities returns the stored records from start to end, and getResult exposes the bean chosen
 * at construction.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.DDFNorvoVanException;
import com.ibm.ddf.norvovan.common.discovery.CIMDiscoveryResultBean;
import com.ibm.ddf.norvovan.common.discovery.CIMDiscoveryResultBean.CIMDiscoveryResult;
import com.ibm.ddf.norvovan.common.discovery.SLPResponseResultBean;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CIMDeferCommitResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CIMExecuteCompleteRecord;
import com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc.CIMIntegratingCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.cim.CIMAddingResourceCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.slp.CIMSLPDiscoveryNoServicesLocated;
import com.ibm.ddf.norvovan.discovery.records.slp.CIMSLPDiscoveryRunningQElement;
import com.ibm.ddf.norvovan.discovery.records.slp.CIMSLPDiscoveryServicesLocated;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

/**
 * Groups the records of one CIM discovery run over SLP. Each constructor stands for one outcome
 * and sets the result bean and the "cim-discovery-result" attribute to match.
 */
public class CIMDiscoveryEvent extends DiscoveryEvent {

	/**
	 * Every constructor sets this field, including the catch branch. It stays null only when the
	 * first constructor's switch matches none of its cases.
	 */
	CIMDiscoveryResultBean discoveryResultBean = null;

	/**
	 * start and end are never null-checked, because getEntities adds them unconditionally. The
	 * other record fields default to null and are listed only when a constructor sets them.
	 */
	CIMSLPDiscoveryRunningQElement start;
	CIMSLPDiscoveryServicesLocated rspRcv = null;
	CIMCreateMEPsEvent slpRspEvt = null;
	CIMSLPDiscoveryNoServicesLocated noRsp = null;
	CIMAddingResourceCollectionRecord update = null;
	CIMDeferCommitResourceCollectionRecord defer = null;
	CIMIntegratingCollectionRecord integrate = null;
	CIMExecuteCompleteRecord end;

	/**
	 * The outcome depends on the return code in slpRspEvt's result. slpRspEvt is dereferenced at
	 * once, so it must be non-null.
	 */
	public CIMDiscoveryEvent(CIMSLPDiscoveryRunningQElement start,
			CIMSLPDiscoveryServicesLocated rspRcv,
			CIMCreateMEPsEvent slpRspEvt, CIMExecuteCompleteRecord end) {
		this.start = start;
		this.rspRcv = rspRcv;
		this.slpRspEvt = slpRspEvt;
		this.end = end;

		try {
			SLPResponseResultBean slpRspResultBean = this.slpRspEvt.getResult();

			// Both missing-UID and missing-port errors fall through to SLP_RSP_RCV_VAL_FAILED. A
			// return code with no listed case leaves the bean null and sets no attribute.
			switch (slpRspResultBean.getRC()) {
			case RESPONSE_OK:
				discoveryResultBean = new CIMDiscoveryResultBean(
						CIMDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED);
				setAttribute(new Attribute("cim-discovery-result",
						CIMDiscoveryResult.SLP_RSP_RCV_NO_PERSISTED.toString()));
				break;
			case RESPONSE_ERROR_MISSING_UID_ERROR:
			case RESPONSE_ERROR_MISSING_PORT_ERROR:
				discoveryResultBean = new CIMDiscoveryResultBean(
						CIMDiscoveryResult.SLP_RSP_RCV_VAL_FAILED);
				setAttribute(new Attribute("cim-discovery-result",
						CIMDiscoveryResult.SLP_RSP_RCV_VAL_FAILED.toString()));
				break;
			case RESPONSE_ERROR_NO_WBEM:
				discoveryResultBean = new CIMDiscoveryResultBean(
						CIMDiscoveryResult.SLP_RSP_RCV_NO_WBEM);
				setAttribute(new Attribute("cim-discovery-result",
						CIMDiscoveryResult.SLP_RSP_RCV_NO_WBEM.toString()));
				break;
			case RESPONSE_ERROR_CONNECT_ERROR:
				// Only the connect-error outcome passes the port from the SLP result into the
				// bean.
				discoveryResultBean = new CIMDiscoveryResultBean(
						CIMDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR,
						slpRspResultBean.getPort());
				setAttribute(new Attribute(
						"cim-discovery-result",
						CIMDiscoveryResult.SLP_RSP_RCV_AGENT_CONN_ERR
								.toString()));
				break;
			case RESPONSE_ERROR_UNKNOWN_ERROR:
				discoveryResultBean = new CIMDiscoveryResultBean(
						CIMDiscoveryResult.UNKOWN);
				setAttribute(new Attribute("cim-discovery-result",
						CIMDiscoveryResult.UNKOWN.toString()));
				break;

			}

		} catch (DDFNorvoVanException e) {
			// A failure while reading the SLP result is written to standard error and classified
			// as UNKOWN, the same as an unknown-error return code, so construction still
			// completes.
			System.err.println("*** Error when retrieving SLP Response Result: "+ e.getLocalizedMessage());
			discoveryResultBean = new CIMDiscoveryResultBean(
					CIMDiscoveryResult.UNKOWN);
			setAttribute(new Attribute("cim-discovery-result",
					CIMDiscoveryResult.UNKOWN.toString()));
		}

		// This runs after the result attribute is set on every path, including after the catch
		// branch.
		joinAttributes("ip-address");
	}

	/**
	 * This is the successful path where the adding record is followed by a deferred commit. noRsp
	 * and integrate stay null.
	 */
	public CIMDiscoveryEvent(CIMSLPDiscoveryRunningQElement start,
			CIMSLPDiscoveryServicesLocated rspRcv,
			CIMCreateMEPsEvent slpRspEvt,
			CIMAddingResourceCollectionRecord update,
			CIMDeferCommitResourceCollectionRecord defer,
			CIMExecuteCompleteRecord end) {
		this.start = start;
		this.rspRcv = rspRcv;
		this.slpRspEvt = slpRspEvt;
		this.update = update;
		this.defer = defer;
		this.end = end;
		discoveryResultBean = new CIMDiscoveryResultBean(CIMDiscoveryResult.OK);

		setAttribute(new Attribute("cim-discovery-result",CIMDiscoveryResult.OK.toString()));

		joinAttributes("ip-address");
	}

	/**
	 * This path keeps an integrating record instead of a defer record. Both paths yield OK, so
	 * only getEntities tells them apart.
	 */
	public CIMDiscoveryEvent(CIMSLPDiscoveryRunningQElement start,
			CIMSLPDiscoveryServicesLocated rspRcv,
			CIMCreateMEPsEvent slpRspEvt,
			CIMAddingResourceCollectionRecord update,
			CIMIntegratingCollectionRecord integrate,
			CIMExecuteCompleteRecord end) {
		this.start = start;
		this.rspRcv = rspRcv;
		this.slpRspEvt = slpRspEvt;
		this.update = update;
		this.integrate = integrate;
		this.end = end;
		discoveryResultBean = new CIMDiscoveryResultBean(CIMDiscoveryResult.OK);
		setAttribute(new Attribute("cim-discovery-result",CIMDiscoveryResult.OK.toString()));
		joinAttributes("ip-address");
	}

	/**
	 * When no services are located there is no SLP result to inspect, so the outcome is fixed at
	 * SLP_NO_RSP and the response fields stay null.
	 */
	public CIMDiscoveryEvent(CIMSLPDiscoveryRunningQElement start,
			CIMSLPDiscoveryNoServicesLocated noRsp,
			CIMExecuteCompleteRecord end) {
		this.start = start;
		this.noRsp = noRsp;
		this.end = end;
		discoveryResultBean = new CIMDiscoveryResultBean(
				CIMDiscoveryResult.SLP_NO_RSP);
		setAttribute(new Attribute("cim-discovery-result",CIMDiscoveryResult.SLP_NO_RSP.toString()));
		joinAttributes("ip-address");
	}

	@Override
	public String getSymbol() {
		return "cim_discovery";
	}

	@Override
	public List<Entity> getEntities() {
		// The order is start, then each non-null optional record in a fixed order, then end. For
		// example, the no-services constructor yields [start, noRsp, end]. A null start or end
		// would still be added, since LinkedList accepts null elements.
		LinkedList<Entity> entities = new LinkedList<Entity>();
		entities.add(start);
		if (rspRcv != null)
			entities.add(rspRcv);
		if (slpRspEvt != null)
			entities.add(slpRspEvt);
		if (noRsp != null)
			entities.add(noRsp);
		if (update != null)
			entities.add(update);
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

	/**
	 * Returns null only in the unmatched-return-code case noted in the first constructor.
	 */
	public CIMDiscoveryResultBean getResult() {
		return discoveryResultBean;
	}
}
