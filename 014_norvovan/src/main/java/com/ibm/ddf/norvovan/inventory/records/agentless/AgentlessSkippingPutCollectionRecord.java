/*
 * Recognizes the agentless module's fixed message that integration of a collection was skipped
 * because nothing new was found, and yields an AGENTLESS_SKIP_PUT_COLL record with no attributes.
 */
package com.ibm.ddf.norvovan.inventory.records.agentless;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentlessSkippingPutCollectionRecord extends Record
{
    /**
     * The periods and parentheses are escaped so they match literally, and the two spaces after
     * "module." are required. There is no trailing .*, so any extra text, or a single space in
     * place of the two, makes parse throw.
     */
    private static Pattern pattern = Pattern.compile("Skipping integration of collection since no new resources or relationships were found via the Agentless module\\.  \\(This may be because the target endpoint has an agent on it\\.\\)");
    
    public AgentlessSkippingPutCollectionRecord()
    {
        super();
        
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentlessExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENTLESS_SKIP_PUT_COLL;
    }

    public Pattern getPattern()
    {
        return AgentlessSkippingPutCollectionRecord.pattern;
    }

    /**
     * Pops the first body line and throws NorvoVanRecordException unless it is that exact
     * sentence.
     */
    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentlessSkippingPutCollectionRecord r = new AgentlessSkippingPutCollectionRecord();
        
        // An empty body makes pop throw NoSuchElementException before the pattern is tried, and
        // the match argument passed in is not read.
        Matcher m = AgentlessSkippingPutCollectionRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENTLESS_SKIP_PUT_COLL";
    }

}
