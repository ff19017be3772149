/*
 * Recognizes the agent module's line about caching a found collection and turns it into an
 * AGENT_ATTMPT_PUT_COLL record with no attributes.
 */
package com.ibm.ddf.norvovan.inventory.records.agent;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentAttemptPutCollectionRecord extends Record
{
    private static Pattern pattern = Pattern.compile("Caching the found collection.*");
    
    public AgentAttemptPutCollectionRecord()
    {
        super();
        
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENT_ATTMPT_PUT_COLL;
    }

    public Pattern getPattern()
    {
        return AgentAttemptPutCollectionRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentAttemptPutCollectionRecord r = new AgentAttemptPutCollectionRecord();
        
        // Pops the first body line whether or not it matches, so a failing line is already gone
        // when the exception is thrown. The match must cover the whole line, but the trailing .*
        // accepts any suffix: "Caching the found collection for 3 targets" passes, while a line
        // with text before "Caching" throws.
        Matcher m = AgentAttemptPutCollectionRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENT_ATTMPT_PUT_COLL";
    }

}
