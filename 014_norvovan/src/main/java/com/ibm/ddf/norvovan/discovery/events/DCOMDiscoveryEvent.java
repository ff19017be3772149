/*
 * Represents one DCOM discovery run as an event made of the records that run produced, with one
 * constructor per combination of records. Unlike the CIM event, it keeps no result bean. Each
 * constructor records the outcome only as a DCOMDiscoveryResult name stored under the
 * DCOM_DISCOVERY_RESULT attribute key, then stores its records and calls joinAttributes with the
 * key "ip-address". getEntities lists the records in a fixed order, skipping those not supplied.
 */
package com.ibm.ddf.norvovan.discovery.events;

import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryEndRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryNoResponseRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryResponseRcvOSUnknownRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryResponseRcvRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryStartRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryUpdateCollectionRecord;
import com.ibm.ddf.norvovan.discovery.records.DCOMDiscoveryUpdateErrorRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.EventVisitor;

public class DCOMDiscoveryEvent extends DiscoveryEvent {

  /**
   * Outcome names written as strings into the result attribute; toString yields the constant's
   * name, for example RSP_RCV_NO_PERSISTED.
   */
  public enum DCOMDiscoveryResult {
    NO_RSP,
    RSP_RCV_NO_PERSISTED,
    OK
  } ;
  
  public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
                            DCOMDiscoveryResponseRcvRecord rspRcv,
		                          DCOMDiscoveryEndRecord end) {
    this.setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
                             DCOMDiscoveryResult.RSP_RCV_NO_PERSISTED.toString()));
    this.start    = start;
    this.rspRcv   = rspRcv;
    this.end      = end;
    this.joinAttributes(new String[]{"ip-address"});
  }
  /**
   * The OS-unknown record is kept in rspRcvUnk, which getEntities places right after rspRcv.
   */
  public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
                            DCOMDiscoveryResponseRcvRecord rspRcv,
                            DCOMDiscoveryResponseRcvOSUnknownRecord rspRcvUnk,
		                        DCOMDiscoveryEndRecord end) {
    this.setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
                             DCOMDiscoveryResult.NO_RSP.toString()));                       
    this.start    = start;
    this.rspRcv   = rspRcv;
    this.rspRcvUnk   = rspRcvUnk;
    this.end      = end;
    this.joinAttributes(new String[]{"ip-address"});
  }
  /**
   * An update error alongside the update keeps the outcome at RSP_RCV_NO_PERSISTED, the same as a
   * response with no update at all; only an update without an error gives OK.
   */
  public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
                            DCOMDiscoveryResponseRcvRecord rspRcv,
                            DCOMDiscoveryUpdateCollectionRecord update,
                            DCOMDiscoveryUpdateErrorRecord updateErr,
                            DCOMDiscoveryEndRecord end) {
    this.setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
                             DCOMDiscoveryResult.RSP_RCV_NO_PERSISTED.toString()));
    this.start    = start;
    this.rspRcv   = rspRcv;
    this.update   = update;
    this.updateErr   = updateErr;
    this.end      = end;
    this.joinAttributes(new String[]{"ip-address"});
  } 
  public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
                            DCOMDiscoveryResponseRcvRecord rspRcv,
                            DCOMDiscoveryUpdateCollectionRecord update,
                            DCOMDiscoveryEndRecord end) {
    this.setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
                             DCOMDiscoveryResult.OK.toString()));
    this.start    = start;
    this.rspRcv   = rspRcv;
    this.update   = update;
    this.end      = end;
    this.joinAttributes(new String[]{"ip-address"});
  } 
  /**
   * No-response path: only start, noRsp and end are set, and the other record fields keep Java's
   * default null, so getEntities returns just these three.
   */
  public DCOMDiscoveryEvent(DCOMDiscoveryStartRecord start,
                            DCOMDiscoveryNoResponseRecord noRsp,
		                        DCOMDiscoveryEndRecord end) {
    this.setAttribute(new Attribute(DCOM_DISCOVERY_RESULT,
                             DCOMDiscoveryResult.NO_RSP.toString()));                         
    this.start    = start;
    this.noRsp    = noRsp;
    this.end      = end;
    this.joinAttributes(new String[]{"ip-address"});
  }
  public String getSymbol() {
    return "dcom_discovery";
  }

  /**
   * Order is start, rspRcv, rspRcvUnk, noRsp, update, updateErr, end; start and end are always
   * added, and the rest only when non-null.
   */
  public List<Entity> getEntities() {
    LinkedList<Entity> entities = new LinkedList<Entity>();
    entities.add(start);
    if (rspRcv != null)
      entities.add(rspRcv);
    if (rspRcvUnk != null)
      entities.add(rspRcvUnk);
    if (noRsp != null)
      entities.add(noRsp);
    if (update != null)
      entities.add(update);
    if (updateErr != null)
      entities.add(updateErr);
    entities.add(end);
    return entities;
  }

  /**
   * visit receives this with its static DCOM type, so overload resolution selects the most
   * specific visit that EventVisitor declares.
   */
  public void accept(EventVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * These fields have no initialisers and rely on Java's default null for any record a constructor
   * does not receive.
   */
  DCOMDiscoveryStartRecord start;
  DCOMDiscoveryResponseRcvRecord rspRcv;
  DCOMDiscoveryResponseRcvOSUnknownRecord rspRcvUnk;
  DCOMDiscoveryNoResponseRecord noRsp;
  DCOMDiscoveryUpdateCollectionRecord update;
  DCOMDiscoveryUpdateErrorRecord updateErr;
  DCOMDiscoveryEndRecord end;

  /**
   * Shared key under which every constructor stores the outcome name.
   */
  public static String DCOM_DISCOVERY_RESULT = "dcom-discovery-result";
  
}
