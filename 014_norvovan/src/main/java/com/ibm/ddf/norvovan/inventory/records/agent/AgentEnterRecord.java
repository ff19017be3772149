/*
 * Turns a body line of exactly ENTRY into an AGENT_ENTER record for the agent module's discover
 * method string.
 */
package com.ibm.ddf.norvovan.inventory.records.agent;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentEnterRecord extends Record
{
    private static Pattern pattern = Pattern.compile("ENTRY");
    
    public AgentEnterRecord()
    {
        super();
        
        // The agentless and resource-collection enter records use the same ENTRY pattern; only
        // this method string and the symbol id differ between them.
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENT_ENTER;
    }

    public Pattern getPattern()
    {
        return AgentEnterRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentEnterRecord r = new AgentEnterRecord();
        
        // matches() needs the whole line, so "ENTRY" passes but "ENTRY extra" throws. An empty
        // body makes pop throw NoSuchElementException before any match is tried.
        Matcher m = AgentEnterRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENT_ENTER";
    }

}
