/*
 * Parses the agent module's "Running inventory to OID" line into an AGENT_RUNNING_INVENTORY record
 * whose only attribute is the target OID.
 */
package com.ibm.ddf.norvovan.inventory.records.agent;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentRunningInvRecord extends Record
{
    /**
     * Group 1 captures the decimal OID and group 2 the isLocalMep flag, while the .* skips the
     * address text between them. Because matches() needs the whole line, the line must end in true
     * or false.
     */
    private static Pattern pattern = Pattern.compile("AgentModule-Running inventory to OID ([\\d]+) with IP address of.*isLocalMep is (true|false)");
    
    public AgentRunningInvRecord()
    {
        super();
        
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENT_RUNNING_INVENTORY;
    }

    public Pattern getPattern()
    {
        return AgentRunningInvRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentRunningInvRecord r = new AgentRunningInvRecord();
        
        Matcher m = AgentRunningInvRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        // For "AgentModule-Running inventory to OID 4711 with IP address of h isLocalMep is true",
        // group 1 is "4711", which is stored as a string under target-oid.
        String targetOid = m.group(1);
        
        r.setAttribute(new Attribute("target-oid", targetOid));
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENT_RUNNING_INVENTORY";
    }

}
