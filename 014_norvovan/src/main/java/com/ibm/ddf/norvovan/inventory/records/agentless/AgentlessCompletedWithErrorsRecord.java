/*
 * Produces an AGENTLESS_COMPLETED_WITH_ERRORS record for the completed-with-error message, tied to
 * a discoveryComplete method string rather than the agentless module's discover method.
 */
package com.ibm.ddf.norvovan.inventory.records.agentless;

import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentlessCompletedWithErrorsRecord extends Record
{
    /**
     * Same pattern as AgentCompletedWithErrorsRecord, which the agent module's method sets apart.
     */
    private static Pattern pattern = Pattern.compile("Extended Discovery module completed with error.*");
    
    public AgentlessCompletedWithErrorsRecord()
    {
        super();
    
        this.setMethod("com.ibm.usmi.kernel.discovery.USMSExtendedDiscoveryService$ModuleListener.discoveryComplete()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENTLESS_COMPLETED_WITH_ERRORS;
    }

    public Pattern getPattern()
    {
        return AgentlessCompletedWithErrorsRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        // parse neither pops the body nor reads match, so the body is left as it was passed in.
        // Any body, even an empty one, yields a fresh record that carries only the constructor's
        // method string.
        AgentlessCompletedWithErrorsRecord r = new AgentlessCompletedWithErrorsRecord();
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENTLESS_COMPLETED_WITH_ERRORS";
    }

}
