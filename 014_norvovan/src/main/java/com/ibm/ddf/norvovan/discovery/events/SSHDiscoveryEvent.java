/*
 * Groups the records of one SSH discovery attempt into a single event and labels the outcome. Each
 * constructor takes a fixed combination of records and stores the matching SSHDiscoveryResult name
 * under the ssh-discovery-result attribute. It then passes the attribute names to join to
 * joinAttributes. getEntities returns the stored records in log order and skips the optional ones
 * a constructor left null, and accept hands the event to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.SSHDiscoveryUpdateErrorRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

public class SSHDiscoveryEvent extends DiscoveryEvent
{

	/**
	 * Attribute name under which every constructor stores the outcome. The value is the enum
	 * constant's name, such as "OK", because the enum does not override toString.
	 */
	public static String SSH_DISCOVERY_RESULT = "ssh-discovery-result";

	public enum SSHDiscoveryResult
	{
		NO_RSP, RSP_RCV_NO_PERSISTED, OK
	}

	/**
	 * Every constructor sets start and end. The four records between them are optional and stay
	 * null unless the chosen constructor supplies them.
	 */
	SSHDiscoveryStartRecord start;

	SSHDiscoveryResponseRcvRecord rspRcv = null;

	SSHDiscoveryNoResponseRecord noRsp = null;

	SSHDiscoveryUpdateCollectionRecord update = null;

	SSHDiscoveryUpdateErrorRecord updateErr = null;

	SSHDiscoveryEndRecord end;

	/**
	 * A response arrived but there is no update collection record, so the result is
	 * RSP_RCV_NO_PERSISTED.
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start,
			SSHDiscoveryResponseRcvRecord rspRcv, SSHDiscoveryEndRecord end)
	{
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT,
		    SSHDiscoveryResult.RSP_RCV_NO_PERSISTED.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.end = end;
		joinAttributes(new String[] { "ip-address" });
	}

	/**
	 * Even with an update collection record present, an accompanying update error keeps the result
	 * at RSP_RCV_NO_PERSISTED.
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start,
			SSHDiscoveryResponseRcvRecord rspRcv,
			SSHDiscoveryUpdateCollectionRecord update,
			SSHDiscoveryUpdateErrorRecord updateErr, SSHDiscoveryEndRecord end)
	{
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT,
		    SSHDiscoveryResult.RSP_RCV_NO_PERSISTED.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.update = update;
		this.updateErr = updateErr;
		this.end = end;
		joinAttributes(new String[] { "ip-address" });
	}

	/**
	 * The only combination labelled OK: a response plus an update collection and no update error.
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start,
			SSHDiscoveryResponseRcvRecord rspRcv,
			SSHDiscoveryUpdateCollectionRecord update, SSHDiscoveryEndRecord end)
	{
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT,
		    SSHDiscoveryResult.OK.toString()));
		this.start = start;
		this.rspRcv = rspRcv;
		this.update = update;
		this.end = end;
		joinAttributes(new String[] { "ip-address" });
	}

	/**
	 * No response arrived, so ssh-fail-rc is joined as well as ip-address.
	 */
	public SSHDiscoveryEvent(SSHDiscoveryStartRecord start,
			SSHDiscoveryNoResponseRecord noRsp, SSHDiscoveryEndRecord end)
	{
		setAttribute(new Attribute(SSH_DISCOVERY_RESULT,
		    SSHDiscoveryResult.NO_RSP.toString()));
		this.start = start;
		this.noRsp = noRsp;
		this.end = end;
		joinAttributes(new String[] { "ip-address",
		    "ssh-fail-rc" });

	}

	public String getSymbol()
	{
		return "ssh_discovery";
	}

	/**
	 * Builds a new list on each call, in the order start, response, no-response, update, update
	 * error, end. The OK constructor gives [start, rspRcv, update, end] and the no-response one
	 * gives [start, noRsp, end]. start and end are added even when null.
	 */
	public List<Entity> getEntities()
	{
		LinkedList<Entity> entities = new LinkedList<Entity>();
		entities.add(start);
		if (rspRcv != null)
		{
			entities.add(rspRcv);
		}
		if (noRsp != null)
		{
			entities.add(noRsp);
		}
		if (update != null)
		{
			entities.add(update);
		}
		if (updateErr != null)
		{
			entities.add(updateErr);
		}
		entities.add(end);
		return entities;

	}

	/**
	 * Because this is the static type of this, the visitor's SSHDiscoveryEvent overload is
	 * selected.
	 */
	public void accept(EventVisitor visitor)
	{
		visitor.visit(this);
	}

}
