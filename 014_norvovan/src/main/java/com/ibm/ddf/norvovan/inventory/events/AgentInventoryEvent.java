/*
 * Models one agent-based inventory run as an event built from its log records, with the result
 * attribute chosen by which constructor is used. Each constructor stores the given records and
 * sets agent-inventory-result: OK when a put-collection attempt record is given,
 * COMPLETED_WITH_ERROR_AUTH_FAILED when a no-CAS-proxy record is given, and
 * COMPLETED_WITH_ERROR_UNKNOWN otherwise. It then calls joinAttributes with target-oid.
 * getEntities returns the stored records in a fixed order, and accept hands the event to the
 * visitor.
 */
package com.ibm.ddf.norvovan.inventory.events;

import com.ibm.ddf.norvovan.inventory.records.agent.AgentAttemptPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentCompletedWithErrorsRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentEnterRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentRunningInvRecord;
import com.ibm.ddf.norvovan.inventory.records.cas.CouldNotGetCASProxyNoCetRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

@SuppressWarnings("serial")
public class AgentInventoryEvent extends Event {
    /**
     * Every constructor sets enter and ret. The fields below that start as null are set only by
     * some constructors, and getEntities skips them while they are null.
     */
    AgentEnterRecord enter;
    AgentRunningInvRecord running = null;
    CouldNotGetCASProxyNoCetRecord noProxy = null;
    AgentAttemptPutCollectionRecord attempt = null;
    AgentCompletedWithErrorsRecord completeWithErrors = null;
    AgentReturnRecord ret;
    public static String AGENT_INVENTORY_RESULT = "agent-inventory-result";
    
    public enum AgentInventoryResult {NOT_APPLICABLE,      
                                      COMPLETED_WITH_ERROR_AUTH_FAILED,
                                      COMPLETED_WITH_ERROR_UNKNOWN,
                                      DCM_PERSIST_ERROR,
                                      UNKOWN,
                                      OK
                                      };
    
    /***
     * Contructor for the success case
     */

    public AgentInventoryEvent(AgentEnterRecord enter, AgentRunningInvRecord running,
            AgentAttemptPutCollectionRecord attempt, AgentReturnRecord ret){
        this.enter = enter;
        this.running = running;
        this.attempt = attempt;
        this.ret = ret;
        setAttribute(new Attribute(AGENT_INVENTORY_RESULT, AgentInventoryResult.OK.toString()));
        joinAttributes(new String[]{"target-oid"});
    }
    
    /***
     * Constructor for the case that failed to log into DDF
     */
    public AgentInventoryEvent(AgentEnterRecord enter, AgentRunningInvRecord running,
            CouldNotGetCASProxyNoCetRecord noProxy,
            AgentCompletedWithErrorsRecord completeWithErrors, AgentReturnRecord ret) {
        this.enter = enter;
        this.running = running;
        this.noProxy = noProxy;
        this.completeWithErrors = completeWithErrors;
        this.ret = ret;
        setAttribute(new Attribute(AGENT_INVENTORY_RESULT, AgentInventoryResult.COMPLETED_WITH_ERROR_AUTH_FAILED.toString()));
        // noProxy must be non-null here, because its log record is read to fill failedLogRecord.
        // The other two constructors leave that field at its empty-string default.
        failedLogRecord = noProxy.getFailedLogRecord();
        joinAttributes(new String[]{"target-oid"});
    }
    
    /***
     * contructor for other error cases
     */
    public AgentInventoryEvent(AgentEnterRecord enter, AgentRunningInvRecord running,
            AgentCompletedWithErrorsRecord completeWithErrors, AgentReturnRecord ret) {
        this.enter = enter;
        this.running = running;
        this.completeWithErrors = completeWithErrors;
        this.ret = ret;
        setAttribute(new Attribute(AGENT_INVENTORY_RESULT, AgentInventoryResult.COMPLETED_WITH_ERROR_UNKNOWN.toString()));
        joinAttributes(new String[]{"target-oid"});
    }

    /**
     * This initializer runs before any constructor body, even though it is declared below the
     * constructors, so the value assigned in the auth-failed constructor is kept.
     */
    private String failedLogRecord = "";
    
    public String getFailedLogRecord()
    {
        return failedLogRecord;
    }
    
    
    @Override
    public String getSymbol() {
    	return "agent_inventory";
    }

    @Override
    public List<Entity> getEntities() {
        LinkedList<Entity> entities = new LinkedList<Entity>();
        // enter and ret are added first, without a null check. The optional records follow in a
        // fixed order: running, attempt, noProxy, then completeWithErrors.
        entities.add(enter);
        entities.add(ret);
        if (running != null) entities.add(running);
        if (attempt != null) entities.add(attempt);
        if (noProxy != null) entities.add(noProxy);
        if (completeWithErrors != null) entities.add(completeWithErrors);
        return entities;
    }

    @Override
    public void accept(EventVisitor visitor) {
        // Passing this picks the visitor's overload for this event type at compile time.
        visitor.visit(this);
    }

}
