/*
 * Turns a body line of exactly RETURN into an AGENT_RETURN record tied to the agent module's
 * discover method string.
 */
package com.ibm.ddf.norvovan.inventory.records.agent;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentReturnRecord extends Record
{
    private static Pattern pattern = Pattern.compile("RETURN");

    public AgentReturnRecord()
    {
        super();
        
        // The agentless and resource-collection return records share the RETURN pattern, so this
        // method string and the symbol id are what set this one apart.
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENT_RETURN;
    }

    public Pattern getPattern()
    {
        return AgentReturnRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentReturnRecord r = new AgentReturnRecord();
        
        // The line is popped even when it fails to match, and the match argument passed in is not
        // consulted.
        Matcher m = AgentReturnRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");

        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENT_RETURN";
    }

}
