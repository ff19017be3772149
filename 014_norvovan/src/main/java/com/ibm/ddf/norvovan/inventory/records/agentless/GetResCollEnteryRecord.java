/*
 * Turns a body line of exactly ENTRY into a GET_RES_COLL_ENTER record for the
 * getResourceCollection method string.
 */
package com.ibm.ddf.norvovan.inventory.records.agentless;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class GetResCollEnteryRecord extends Record
{
    private static Pattern pattern = Pattern.compile("ENTRY");
    
    public GetResCollEnteryRecord()
    {
        super();
        
        // This method string, not the ENTRY pattern, sets the record apart from the agent and
        // agentless enter records, which share that pattern.
        this.setMethod("com.ibm.sysmgmt.resource.collection.service.ResourceCollectionServiceImpl.getResourceCollection()");
    }
    
    public int getSymbolId()
    {
        return YYParser.Lexer.GET_RES_COLL_ENTER;
    }

    public Pattern getPattern()
    {
        return GetResCollEnteryRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        GetResCollEnteryRecord r = new GetResCollEnteryRecord();
        
        // Whole-line matching means "ENTRY" passes and anything longer throws
        // NorvoVanRecordException. An empty body throws NoSuchElementException from pop.
        Matcher m = GetResCollEnteryRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "GET_RES_COLL_ENTER";
    }

}
