/*
 * Maps a body line of exactly ENTRY to an AGENTLESS_ENTER record attributed to the agentless
 * module's discover method string.
 */
package com.ibm.ddf.norvovan.inventory.records.agentless;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentlessEnterRecord extends Record
{
    private static Pattern pattern = Pattern.compile("ENTRY");
    
    public AgentlessEnterRecord()
    {
        super();
        
        // AgentEnterRecord and GetResCollEnteryRecord use the identical ENTRY pattern, so this
        // method string and AGENTLESS_ENTER are what distinguish this record.
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentlessExtendedDiscoveryModule.discover()");
    }

    /**
     * This id becomes the token that NorvoVanLexer hands to YYParser for this record.
     */
    public int getSymbolId()
    {
        return YYParser.Lexer.AGENTLESS_ENTER;
    }

    public Pattern getPattern()
    {
        return AgentlessEnterRecord.pattern;
    }

    /**
     * Pops the first body line. An empty body throws NoSuchElementException, and a non-ENTRY line
     * throws NorvoVanRecordException.
     */
    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentlessEnterRecord r = new AgentlessEnterRecord();
        
        // Matching is whole-line and case-sensitive, so "ENTRY" passes while "Entry" or " ENTRY"
        // throw.
        Matcher m = AgentlessEnterRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENTLESS_ENTER";
    }

}
