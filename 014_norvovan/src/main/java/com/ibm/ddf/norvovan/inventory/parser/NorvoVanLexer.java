/*
 * Feeds records to YYParser one at a time, using each record's symbol id as the token and the
 * record itself as the token's value.
 */
package com.ibm.ddf.norvovan.inventory.parser;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import norvovan.base.Record;

public class NorvoVanLexer implements YYParser.Lexer
{
    private ListIterator<Record> records;
    private Record currentRecord = null;
    
    public NorvoVanLexer(List<Record> records)
    {
        this.records = records.listIterator();
    }
    
    @Override
    public Object getLVal()
    {
        return currentRecord;
    }

    @Override
    public int yylex() throws IOException
    {
        // When the list runs out, the value is cleared and YYEOF ends the token stream, so getLVal
        // returns null after the last token.
        if (!this.records.hasNext())
        {
            // we're done, end your yacc code
            currentRecord = null;
            return YYEOF;
        }
        else
        {
            currentRecord = records.next();
            return currentRecord.getSymbolId();
        }
    }

    @Override
    public void yyerror(String message)
    {
    }

}
