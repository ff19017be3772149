/*
 * Turns a body line of exactly RETURN into a GET_RES_COLL_RETURN record tied to the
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

public class GetResCollReturnRecord extends Record
{
    private static Pattern pattern = Pattern.compile("RETURN");
    
    public GetResCollReturnRecord()
    {
        super();
        
        // The agent and agentless return records share the RETURN pattern; this method string and
        // GET_RES_COLL_RETURN keep the records apart.
        this.setMethod("com.ibm.sysmgmt.resource.collection.service.ResourceCollectionServiceImpl.getResourceCollection()");
    }
    
    public int getSymbolId()
    {
        return YYParser.Lexer.GET_RES_COLL_RETURN;
    }

    public Pattern getPattern()
    {
        return GetResCollReturnRecord.pattern;
    }

    public Record parse(LinkedList<String> body, Matcher match) throws Exception
    {
        GetResCollReturnRecord r = new GetResCollReturnRecord();
        
        // The first body line is consumed even when it fails. "RETURN" passes, "RETURN 0" throws
        // NorvoVanRecordException, and an empty body throws NoSuchElementException.
        Matcher m = GetResCollReturnRecord.pattern.matcher(body.pop());
        if (!m.matches()) throw new NorvoVanRecordException("no match on pattern");
        
        return r;
    }

    public void accept(RecordVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getSymbol()
    {
        return "GET_RES_COLL_RETURN";
    }

}
