/* Grammar of one thread's request-access records. Generate YYParser.java with:
   bison -o YYParser.java access.y   (GNU Bison 3.8.2)
   Token numbers are the records' getSymbolId() values. */
%language "Java"
%define api.package {com.ibm.ddf.norvovan.access.parser}
%define api.parser.class {YYParser}
%define api.parser.public
%define parse.trace

%code imports {
import com.ibm.ddf.norvovan.access.events.CASAccessEvent;
import com.ibm.ddf.norvovan.access.events.CIMAccessEvent;
import com.ibm.ddf.norvovan.access.events.DCOMAccessEvent;
import com.ibm.ddf.norvovan.access.events.DDFAccessLogEvent;
import com.ibm.ddf.norvovan.access.events.OSMepAccessEvent;
import com.ibm.ddf.norvovan.access.events.OSMepRunningReqAccessEvent;
import com.ibm.ddf.norvovan.access.events.SSHAccessEvent;
import com.ibm.ddf.norvovan.access.records.OSMepAccessEndRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessRcvAllRspRecord;
import com.ibm.ddf.norvovan.access.records.OSMepAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.OSMepRunningReqAccessRecord;
import com.ibm.ddf.norvovan.access.records.ProtocolRespRcvRecord;
import com.ibm.ddf.norvovan.access.records.cas.CASAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.cim.CIMAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.dcom.DCOMAccessStartRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessAuthErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessConnErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotAllowedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotPriviledgedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessStartRecord;
}

%code {
  /** The log created by the empty ddf_access_log rule. */
  private DDFAccessLogEvent result;
  public DDFAccessLogEvent getResult() { return result; }
}

%token <OSMepAccessStartRecord> OSMEP_ACCESS_START 258
%token <OSMepRunningReqAccessRecord> OSMEP_ACCESS_RUNNING_REQ_ACCESS 259
%token <OSMepAccessEndRecord> OSMEP_ACCESS_END 260
%token <OSMepAccessRcvAllRspRecord> OSMEP_ACCESS_RCV_ALL_RSP 261
%token <CASAccessStartRecord> CAS_ACCESS_START 262
%token <DCOMAccessStartRecord> DCOM_ACCESS_START 263
%token <SSHAccessStartRecord> SSH_ACCESS_START 264
%token <CIMAccessStartRecord> CIM_ACCESS_START 265
%token <ProtocolRespRcvRecord> PROTOCOL_RSP_RCV 266
%token <SSHAccessAuthErrorRecord> SSH_ACCESS_AUTH_ERROR 267
%token <SSHAccessConnErrorRecord> SSH_ACCESS_CONN_ERROR 268
%token <SSHAccessNotAllowedRecord> SSH_ACCESS_NOT_ALLOWED 269
%token <SSHAccessNotPriviledgedRecord> SSH_ACCESS_NOT_PRIVILEDGED 270

%type <DDFAccessLogEvent> ddf_access_log
%type <OSMepAccessEvent> os_mep_access
%type <OSMepRunningReqAccessEvent> os_mep_running
%type <SSHAccessEvent> ssh_access
%type <CASAccessEvent> cas_access
%type <CIMAccessEvent> cim_access
%type <DCOMAccessEvent> dcom_access

%%

ddf_access_log:
    %empty                        { result = new DDFAccessLogEvent(); $$ = result; }
  | ddf_access_log os_mep_access  { $$ = $1.addEvent($2); }
  | ddf_access_log ssh_access     { $$ = $1.addEvent($2); }
  | ddf_access_log cas_access     { $$ = $1.addEvent($2); }
  | ddf_access_log cim_access     { $$ = $1.addEvent($2); }
  | ddf_access_log dcom_access    { $$ = $1.addEvent($2); }
  | ddf_access_log error          { $$ = $1; }
  ;

os_mep_access:
    OSMEP_ACCESS_START os_mep_running OSMEP_ACCESS_RCV_ALL_RSP OSMEP_ACCESS_END
                                  { $$ = new OSMepAccessEvent($1, $2, $3, $4); }
  | OSMEP_ACCESS_START OSMEP_ACCESS_END
                                  { $$ = new OSMepAccessEvent($1, $2); }
  ;

os_mep_running:
    OSMEP_ACCESS_RUNNING_REQ_ACCESS                { $$ = new OSMepRunningReqAccessEvent($1); }
  | os_mep_running OSMEP_ACCESS_RUNNING_REQ_ACCESS { $1.add($2); $$ = $1; }
  ;

ssh_access:
    SSH_ACCESS_START PROTOCOL_RSP_RCV
                                  { $$ = new SSHAccessEvent($1, $2); }
  | SSH_ACCESS_START SSH_ACCESS_NOT_PRIVILEDGED SSH_ACCESS_NOT_ALLOWED PROTOCOL_RSP_RCV
                                  { $$ = new SSHAccessEvent($1, $2, $3, $4); }
  | SSH_ACCESS_START SSH_ACCESS_AUTH_ERROR PROTOCOL_RSP_RCV
                                  { $$ = new SSHAccessEvent($1, $2, $3); }
  | SSH_ACCESS_START SSH_ACCESS_CONN_ERROR PROTOCOL_RSP_RCV
                                  { $$ = new SSHAccessEvent($1, $2, $3); }
  ;

cas_access:  CAS_ACCESS_START PROTOCOL_RSP_RCV  { $$ = new CASAccessEvent($1, $2); } ;
cim_access:  CIM_ACCESS_START PROTOCOL_RSP_RCV  { $$ = new CIMAccessEvent($1, $2); } ;
dcom_access: DCOM_ACCESS_START PROTOCOL_RSP_RCV { $$ = new DCOMAccessEvent($1, $2); } ;

%%
