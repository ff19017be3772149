/*
 * Parses the agentless module's "Running inventory to OID" line into an
 * AGENTLESS_RUNNING_INVENTORY record with two attributes: the target OID and the isLocalMep flag.
 */
package com.ibm.ddf.norvovan.inventory.records.agentless;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentlessRunningInvRecord extends Record
{
    /**
     * The escaped hyphen matches a plain "-". The order false|true makes no difference, because
     * matches() must cover the whole line either way.
     */
    private static Pattern pattern = Pattern.compile("AgentlessModule\\-Running inventory to OID ([\\d]+) with IP address of.*isLocalMep is (false|true)");
    
    public AgentlessRunningInvRecord()
    {
        super();
        
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentlessExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENTLESS_RUNNING_INVENTORY;
    }

    public Pattern getPattern()
    {
        return AgentlessRunningInvRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentlessRunningInvRecord r = new AgentlessRunningInvRecord();
        
        Matcher m = AgentlessRunningInvRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        // For "AgentlessModule-Running inventory to OID 88 with IP address of h isLocalMep is
        // false", target-oid becomes "88" and local-mep becomes "false", both kept as strings. The
        // .* between "of" and "isLocalMep" absorbs the address text.
        String targetOid = m.group(1);
        String localMep = m.group(2);
        
        r.setAttribute(new Attribute("target-oid", targetOid));
        r.setAttribute(new Attribute("local-mep", localMep));
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENTLESS_RUNNING_INVENTORY";
    }

}
