/*
 * Maps a body line of exactly RETURN to an AGENTLESS_RETURN record tied to the agentless module's
 * discover method string.
 */
package com.ibm.ddf.norvovan.inventory.records.agentless;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class AgentlessReturnRecord extends Record
{
    private static Pattern pattern = Pattern.compile("RETURN");

    public AgentlessReturnRecord()
    {
        super();
        
        // The RETURN pattern alone cannot tell this record from AgentReturnRecord or
        // GetResCollReturnRecord; the method string and the symbol id do.
        this.setMethod("com.ibm.usmi.systems.discovery.extended.AgentlessExtendedDiscoveryModule.discover()");
    }

    public int getSymbolId()
    {
        return YYParser.Lexer.AGENTLESS_RETURN;
    }

    public Pattern getPattern()
    {
        return AgentlessReturnRecord.pattern;
    }

    /**
     * Consumes one body line. Anything other than exactly RETURN throws NorvoVanRecordException.
     */
    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        AgentlessReturnRecord r = new AgentlessReturnRecord();
        
        // The line is popped before matching, so a failing line is already gone from body when the
        // exception is thrown. The match argument passed in is not read.
        Matcher m = AgentlessReturnRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");

        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "AGENTLESS_RETURN";
    }

}
