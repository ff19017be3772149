/* Grammar of one thread's inventory records. Generate YYParser.java with:
   bison -o YYParser.java inventory.y   (GNU Bison 3.8.2)
   Token numbers are the records' getSymbolId() values. */
%language "Java"
%define api.package {com.ibm.ddf.norvovan.inventory.parser}
%define api.parser.class {YYParser}
%define api.parser.public
%define parse.trace

%code imports {
import com.ibm.ddf.norvovan.inventory.events.AgentInventoryEvent;
import com.ibm.ddf.norvovan.inventory.events.AgentlessInventoryEvent;
import com.ibm.ddf.norvovan.inventory.events.DDFInventoryLogEvent;
import com.ibm.ddf.norvovan.inventory.events.GetResCollEvent;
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
}

%code {
  /** The log created by the empty ddf_inv_log rule. */
  private DDFInventoryLogEvent result;
  public DDFInventoryLogEvent getResult() { return result; }
}

%token <AgentEnterRecord> AGENT_ENTER 258
%token <AgentRunningInvRecord> AGENT_RUNNING_INVENTORY 259
%token <AgentAttemptPutCollectionRecord> AGENT_ATTMPT_PUT_COLL 260
%token <AgentCompletedWithErrorsRecord> AGENT_COMPLETED_WITH_ERRORS 261
%token <AgentReturnRecord> AGENT_RETURN 262
%token <AgentlessEnterRecord> AGENTLESS_ENTER 263
%token <AgentlessRunningInvRecord> AGENTLESS_RUNNING_INVENTORY 264
%token <AgentlessSkippingPutCollectionRecord> AGENTLESS_SKIP_PUT_COLL 265
%token <AgentlessAttemptPutCollectionRecord> AGENTLESS_ATTMPT_PUT_COLL 266
%token <AgentlessCompletedWithErrorsRecord> AGENTLESS_COMPLETED_WITH_ERRORS 267
%token <AgentlessReturnRecord> AGENTLESS_RETURN 268
%token <GetResCollEnteryRecord> GET_RES_COLL_ENTER 269
%token <GetResCollReturnRecord> GET_RES_COLL_RETURN 270
%token <CouldNotGetCASProxyNoCetRecord> COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND 271
%token <NonCimTransformSessionFailureRecord> NONCIM_TRANSFORM_SESSION_FAIL 272
%token <CimTransformSessionFailureRecord> CIM_TRANSFORM_SESSION_FAIL 273

%type <DDFInventoryLogEvent> ddf_inv_log
%type <AgentInventoryEvent> agent_inventory
%type <AgentlessInventoryEvent> agentless_inventory
%type <GetResCollEvent> get_res_coll

%%

ddf_inv_log:
    %empty                          { result = new DDFInventoryLogEvent(); $$ = result; }
  | ddf_inv_log agent_inventory     { $$ = $1.addEvent($2); }
  | ddf_inv_log agentless_inventory { $$ = $1.addEvent($2); }
  | ddf_inv_log error               { $$ = $1; }
  ;

agent_inventory:
    AGENT_ENTER AGENT_RUNNING_INVENTORY AGENT_ATTMPT_PUT_COLL AGENT_RETURN
                                    { $$ = new AgentInventoryEvent($1, $2, $3, $4); }
  | AGENT_ENTER AGENT_RUNNING_INVENTORY COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND AGENT_COMPLETED_WITH_ERRORS AGENT_RETURN
                                    { $$ = new AgentInventoryEvent($1, $2, $3, $4, $5); }
  | AGENT_ENTER AGENT_RUNNING_INVENTORY AGENT_COMPLETED_WITH_ERRORS AGENT_RETURN
                                    { $$ = new AgentInventoryEvent($1, $2, $3, $4); }
  ;

agentless_inventory:
    AGENTLESS_ENTER AGENTLESS_RUNNING_INVENTORY get_res_coll AGENTLESS_SKIP_PUT_COLL AGENTLESS_RETURN
                                    { $$ = new AgentlessInventoryEvent($1, $2, $3, $4, $5); }
  | AGENTLESS_ENTER AGENTLESS_RUNNING_INVENTORY get_res_coll AGENTLESS_ATTMPT_PUT_COLL AGENTLESS_RETURN
                                    { $$ = new AgentlessInventoryEvent($1, $2, $3, $4, $5); }
  | AGENTLESS_ENTER AGENTLESS_RUNNING_INVENTORY get_res_coll AGENTLESS_COMPLETED_WITH_ERRORS AGENTLESS_RETURN
                                    { $$ = new AgentlessInventoryEvent($1, $2, $3, $4, $5); }
  ;

get_res_coll:
    GET_RES_COLL_ENTER GET_RES_COLL_RETURN                            { $$ = new GetResCollEvent($1, $2); }
  | GET_RES_COLL_ENTER CIM_TRANSFORM_SESSION_FAIL GET_RES_COLL_RETURN    { $$ = new GetResCollEvent($1, $2, $3); }
  | GET_RES_COLL_ENTER NONCIM_TRANSFORM_SESSION_FAIL GET_RES_COLL_RETURN { $$ = new GetResCollEvent($1, $2, $3); }
  | GET_RES_COLL_ENTER CIM_TRANSFORM_SESSION_FAIL                     { $$ = new GetResCollEvent($1, $2); }
  | GET_RES_COLL_ENTER NONCIM_TRANSFORM_SESSION_FAIL                  { $$ = new GetResCollEvent($1, $2); }
  ;

%%
