package com.ibm.ddf.norvovan.inventory.records.agent;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentCompletedWithErrorsRecord extends Record
{
    /**
     * AgentlessCompletedWithErrorsRecord has the same pattern; the method, as for the other agent
     * records, tells the two runs apart.
     */
    private static Pattern pattern = Pattern.compile("Extended Discovery module completed with error.*");
    
    public AgentCompletedWithErrorsRecord()
    {
        super();
    
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENT_COMPLETED_WITH_ERRORS;
    }

    public Pattern getPattern()
    {
        return AgentCompletedWithErrorsRecord.pattern;
    }

    /**
     * Consumes the first body line. A line not starting with the pattern text throws
     * NorvoVanRecordException.
     */
    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentCompletedWithErrorsRecord r = new AgentCompletedWithErrorsRecord();
        
        Matcher m = AgentCompletedWithErrorsRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENT_COMPLETED_WITH_ERRORS";
    }

}
