/*
 * Recognizes the agentless module's line about putting a collection in the database through the
 * discovery integrator, and yields an AGENTLESS_ATTMPT_PUT_COLL record without attributes.
 */
package com.ibm.ddf.norvovan.inventory.records.agentless;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentlessAttemptPutCollectionRecord extends Record
{
    private static Pattern pattern = Pattern.compile("Attempting to put collection in database via discovery integrator.*");
    
    public AgentlessAttemptPutCollectionRecord()
    {
        super();
        
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentlessExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENTLESS_ATTMPT_PUT_COLL;
    }

    public Pattern getPattern()
    {
        return AgentlessAttemptPutCollectionRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentlessAttemptPutCollectionRecord r = new AgentlessAttemptPutCollectionRecord();
        
        // Consumes the first body line. Because of the trailing .*, "Attempting to put collection
        // in database via discovery integrator now" matches, but any text before "Attempting"
        // throws NorvoVanRecordException. An empty body throws NoSuchElementException from pop.
        Matcher m = AgentlessAttemptPutCollectionRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENTLESS_ATTMPT_PUT_COLL";
    }

}
