/*
 * Models one agentless inventory run as an event that bundles its log records with the nested
 * resource-collection event. The constructor used decides agentless-inventory-result: a skipping
 * record gives NOT_APPLICABLE and an attempt record gives OK. A completed-with-errors record
 * instead derives both the result and failedLogRecord from the nested GetResCollEvent's own
 * get-coll-result attribute. Each constructor then calls joinAttributes with target-oid, and
 * getEntities returns the records together with the nested event.
 */
package com.ibm.ddf.norvovan.inventory.events;

import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessAttemptPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessCompletedWithErrorsRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessEnterRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessRunningInvRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessSkippingPutCollectionRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

@SuppressWarnings("serial")
public class AgentlessInventoryEvent extends Event {
    AgentlessEnterRecord enter;
    AgentlessRunningInvRecord running;
    /**
     * The error constructor reads this nested event's result attribute and log record. The other
     * constructors only store it.
     */
    GetResCollEvent getResColl;
    AgentlessSkippingPutCollectionRecord skipping = null;
    AgentlessAttemptPutCollectionRecord attempt = null;
    AgentlessCompletedWithErrorsRecord completeWithErrors = null;
    AgentlessReturnRecord ret;
    public static String AGENTLESS_INVENTORY_RESULT = "agentless-inventory-result";
    
    public enum AgentlessInventoryResult {NOT_APPLICABLE,      
                                          COMPLETED_WITH_ERROR_CIM_AUTH_FAILED,
                                          COMPLETED_WITH_ERROR_NONCIM_AUTH_FAILED,                                    
                                          COMPLETED_WITH_ERROR_SSH_CONN_FAILED,
                                          COMPLETED_WITH_ERROR_CIM_CONN_FAILED,
                                          COMPLETED_WITH_ERROR_UNKNOWN,
                                          DCM_PERSIST_ERROR,
                                          UNKOWN,
                                          OK};
    
    public AgentlessInventoryEvent(AgentlessEnterRecord enter, AgentlessRunningInvRecord running,
            GetResCollEvent getResColl,
            AgentlessSkippingPutCollectionRecord skipping, AgentlessReturnRecord ret) {
        this.enter = enter;
        this.running = running;
        this.getResColl = getResColl;
        this.skipping = skipping;
        this.ret = ret;
        setAttribute(new Attribute(AGENTLESS_INVENTORY_RESULT, AgentlessInventoryResult.NOT_APPLICABLE.toString()));
        joinAttributes(new String[]{"target-oid"});
    }
    
    public AgentlessInventoryEvent(AgentlessEnterRecord enter, AgentlessRunningInvRecord running,
            GetResCollEvent getResColl,
            AgentlessAttemptPutCollectionRecord attempt, AgentlessReturnRecord ret) {
        this.enter = enter;
        this.running = running;
        this.getResColl = getResColl;
        this.attempt = attempt;
        this.ret = ret;
        setAttribute(new Attribute(AGENTLESS_INVENTORY_RESULT, AgentlessInventoryResult.OK.toString()));
        joinAttributes(new String[]{"target-oid"});
    }

    public AgentlessInventoryEvent(AgentlessEnterRecord enter, AgentlessRunningInvRecord running,
            GetResCollEvent getResColl,
            AgentlessCompletedWithErrorsRecord completeWithErrors,
            AgentlessReturnRecord ret) {
        this.enter = enter;
        this.running = running;
        this.getResColl = getResColl;
        this.completeWithErrors = completeWithErrors;
        this.ret = ret;
        // getResColl must be non-null here, because its attribute and its log record are both
        // read.
        analyzeResourceCollectionFailure(getResColl);
        joinAttributes(new String[]{"target-oid"});
    }

    /**
     * Stays empty unless the error constructor copies it from the nested collection event. The
     * initializer runs before every constructor body, so the copied value is kept.
     */
    private String failedLogRecord = "";
    public String getFailedLogRecord()
    {
        return failedLogRecord;
    }
    
    /**
     * Translates the collection event's result into this event's result. Only the first value of
     * get-coll-result is read, and valueOf throws IllegalArgumentException if that value is not a
     * GetCollectionResult constant name. Example: a collection event built from a non-CIM failure
     * whose result is AUTH_FAILED carries NON_CIM_AUTH_FAILED, which maps here to
     * COMPLETED_WITH_ERROR_NONCIM_AUTH_FAILED.
     */
    private void analyzeResourceCollectionFailure(GetResCollEvent getResColl)
    {
        failedLogRecord = getResColl.getFailedLogRecord();
        Attribute attr = getResColl.getAttribute(GetResCollEvent.GET_COLLECTION_EVENT_RESULT);
        String value = attr.getValues().iterator().next();
      
        GetResCollEvent.GetCollectionResult failedResult = 
            GetResCollEvent.GetCollectionResult.valueOf(value);
        
        // The switch covers all five GetCollectionResult constants, so any value that parses sets
        // exactly one result attribute. OK is handled like UNKNOWN_FAILED because this path runs
        // only for the completed-with-errors constructor. A collection that reported OK therefore
        // still yields COMPLETED_WITH_ERROR_UNKNOWN.
        switch(failedResult)
        {
            case NO_SSH_SERVER_FAILED:
                setAttribute(new Attribute(AGENTLESS_INVENTORY_RESULT, AgentlessInventoryResult.COMPLETED_WITH_ERROR_SSH_CONN_FAILED.toString()));
                break; 
            case NON_CIM_AUTH_FAILED:
                setAttribute(new Attribute(AGENTLESS_INVENTORY_RESULT, AgentlessInventoryResult.COMPLETED_WITH_ERROR_NONCIM_AUTH_FAILED.toString()));
                break;
            case CIM_CONN_FALIURE:
                setAttribute(new Attribute(AGENTLESS_INVENTORY_RESULT, AgentlessInventoryResult.COMPLETED_WITH_ERROR_CIM_CONN_FAILED.toString()));
                break;
            case UNKNOWN_FAILED:
            case OK:
                setAttribute(new Attribute(AGENTLESS_INVENTORY_RESULT, AgentlessInventoryResult.COMPLETED_WITH_ERROR_UNKNOWN.toString()));
                break;
        }
    }

    @Override
    public String getSymbol() {
    	return "agentless_inventory";
    }

    @Override
    public List<Entity> getEntities() {
        LinkedList<Entity> entities = new LinkedList<Entity>();
        // enter and ret go first, without a null check. The nested GetResCollEvent is listed as an
        // entity alongside the records.
        entities.add(enter);
        entities.add(ret);
        if (running != null) entities.add(running);
        if (skipping != null) entities.add(skipping);
        if (attempt != null) entities.add(attempt);
        if (getResColl != null) entities.add(getResColl);
        if (completeWithErrors != null) entities.add(completeWithErrors);
        return entities;
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.visit(this);
    }

}
