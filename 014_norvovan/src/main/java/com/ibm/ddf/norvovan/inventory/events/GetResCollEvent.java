/*
 * Models one agentless resource-collection step as an event built from an entry record, an
 * optional CIM or non-CIM session-failure record and an optional return record. All three
 * constructors that take a return record set get-coll-result to OK, whatever failure record comes
 * with them. The two constructors without one call analyzeSessionFailed, which reads the failure
 * record's own result, may set a failure result and copies the record's log text.
 * AgentlessInventoryEvent reads get-coll-result and failedLogRecord from this event when its run
 * completed with errors.
 */
package com.ibm.ddf.norvovan.inventory.events;

import com.ibm.ddf.norvovan.inventory.records.agentless.GetResCollEnteryRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.GetResCollReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.cim.CimTransformSessionFailureRecord;
import com.ibm.ddf.norvovan.inventory.records.noncim.NonCimTransformSessionFailureRecord;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;
import norvovan.base.Record;

@SuppressWarnings("serial")
public class GetResCollEvent extends Event {
    GetResCollEnteryRecord enter;
    NonCimTransformSessionFailureRecord noncim_sessionFailed = null;
    CimTransformSessionFailureRecord cim_sessionFailed = null; 
    GetResCollReturnRecord ret;
    public static String GET_COLLECTION_EVENT_RESULT = "get-coll-result";
    public enum GetCollectionResult {NO_SSH_SERVER_FAILED,
                                     NON_CIM_AUTH_FAILED,
                                     CIM_CONN_FALIURE,
                                     UNKNOWN_FAILED,
                                     OK};
    
    public GetResCollEvent(GetResCollEnteryRecord enter,                
            GetResCollReturnRecord ret) {
        this.enter = enter;
        this.ret = ret;
        setAttribute(new Attribute(GET_COLLECTION_EVENT_RESULT, GetCollectionResult.OK.toString()));
    }

    /**
     * The CIM failure record is stored, but the result is OK and failedLogRecord stays empty,
     * because analyzeSessionFailed is not called when ret is present.
     */
    public GetResCollEvent(GetResCollEnteryRecord enter,
            CimTransformSessionFailureRecord cim_sessionFailed,            
            GetResCollReturnRecord ret) {
        this.enter = enter;
        this.cim_sessionFailed = cim_sessionFailed;
        this.ret = ret;
        setAttribute(new Attribute(GET_COLLECTION_EVENT_RESULT, GetCollectionResult.OK.toString()));
    }
    
    public GetResCollEvent(GetResCollEnteryRecord enter,
            NonCimTransformSessionFailureRecord noncim_sessionFailed,
           GetResCollReturnRecord ret) {
        this.enter = enter;
        this.noncim_sessionFailed = noncim_sessionFailed;
        this.ret = ret;
        setAttribute(new Attribute(GET_COLLECTION_EVENT_RESULT, GetCollectionResult.OK.toString()));
    }
    
    /**
     * ret stays null here, and getEntities leaves it out.
     */
    public GetResCollEvent(GetResCollEnteryRecord enter,
            CimTransformSessionFailureRecord cim_sessionFailed) {
        this.enter = enter;
        this.cim_sessionFailed = cim_sessionFailed;
        // No OK default is set first, so the result attribute exists only if analyzeSessionFailed
        // matches a failure value.
        analyzeSessionFailed(cim_sessionFailed);
    }
    
    public GetResCollEvent(GetResCollEnteryRecord enter,
            NonCimTransformSessionFailureRecord noncim_sessionFailed) {
        this.enter = enter;
        this.noncim_sessionFailed = noncim_sessionFailed;
        analyzeSessionFailed(noncim_sessionFailed);
    }
    
    /**
     * Filled only by analyzeSessionFailed. The initializer runs before every constructor body, so
     * the copied value is kept.
     */
    private String failedLogRecord = "";
    public String getFailedLogRecord()
    {
        return failedLogRecord;
    }
    
    /**
     * Takes the Record supertype so that both failure constructors can share it, and picks the
     * branch with instanceof. It reads only the first value of the record's result attribute, and
     * valueOf throws IllegalArgumentException for a value that is not a constant name.
     */
    private void analyzeSessionFailed(Record sessionFailed)
    {
        if (sessionFailed instanceof NonCimTransformSessionFailureRecord)
        {
            failedLogRecord = ((NonCimTransformSessionFailureRecord)sessionFailed).getFailedLogRecord();
            Attribute attr = sessionFailed.getAttribute(NonCimTransformSessionFailureRecord.NONCIM_TRANSFORM_SESSION_FAIL_RESULT);
            String val = attr.getValues().iterator().next();
            NonCimTransformSessionFailureRecord.NonCimTransformSessionFailResult failedRes = 
                NonCimTransformSessionFailureRecord.NonCimTransformSessionFailResult.valueOf(val);
                       
            // Only AUTH_FAILED and NO_SSH_SERVER map to a result. Any other non-CIM value leaves
            // get-coll-result unset, although failedLogRecord has already been copied.
            if (failedRes == NonCimTransformSessionFailureRecord.NonCimTransformSessionFailResult.AUTH_FAILED)
            {
                setAttribute(new Attribute(GET_COLLECTION_EVENT_RESULT, GetCollectionResult.NON_CIM_AUTH_FAILED.toString()));                
            }
            else if (failedRes == NonCimTransformSessionFailureRecord.NonCimTransformSessionFailResult.NO_SSH_SERVER)
            {
                setAttribute(new Attribute(GET_COLLECTION_EVENT_RESULT, GetCollectionResult.NO_SSH_SERVER_FAILED.toString()));                
            }
        } else if (sessionFailed instanceof CimTransformSessionFailureRecord)
        {
            failedLogRecord = ((CimTransformSessionFailureRecord)sessionFailed).getFailedLogRecord();
            Attribute attr = sessionFailed.getAttribute(CimTransformSessionFailureRecord.CIM_TRANSFORM_SESSION_FAIL_RESULT);
            String val = attr.getValues().iterator().next();
            CimTransformSessionFailureRecord.CimTransformSessionFailResult failedRes = 
                CimTransformSessionFailureRecord.CimTransformSessionFailResult.valueOf(val);
            
            // Only CIM_CONN_FALIURE is mapped, to the constant of the same name. Any other CIM
            // value sets no result attribute.
            if (failedRes == CimTransformSessionFailureRecord.CimTransformSessionFailResult.CIM_CONN_FALIURE)
            {
                setAttribute(new Attribute(GET_COLLECTION_EVENT_RESULT, GetCollectionResult.CIM_CONN_FALIURE.toString()));
            }    
        }
    }

    @Override
    public String getSymbol() {
    	return "agentless_get_res_coll";
    }

    @Override
    public List<Entity> getEntities() {
        // ret and the failure records are added only when present.
        LinkedList<Entity> entities = new LinkedList<Entity>();
        // enter is always added first, without a null check. It is followed by ret, then the
        // non-CIM record, then the CIM record.
        entities.add(enter);
        if (ret != null) entities.add(ret);
        if (noncim_sessionFailed != null) entities.add(noncim_sessionFailed);
        if (cim_sessionFailed != null) entities.add(cim_sessionFailed);
        return entities;
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.visit(this);
    }

}
