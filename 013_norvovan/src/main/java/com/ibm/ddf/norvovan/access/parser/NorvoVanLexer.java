/*
 * Adapts a record list to the parser's lexer interface: each record becomes one token whose code
 * is its symbol id, and the record itself is that token's semantic value.
 */
package com.ibm.ddf.norvovan.access.parser;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import norvovan.base.Record;

public class NorvoVanLexer implements YYParser.Lexer {

    private ListIterator<Record> records;
    private Record currentRecord = null;
    
    public NorvoVanLexer(List<Record> records) {
        this.records = records.listIterator();
    }

    @Override
    public Object getLVal() {
        return currentRecord;
    }

    @Override
    public int yylex() throws IOException {
        // Clears the current record at end of input so that getLVal returns null alongside YYEOF.
        if (!records.hasNext()) {
            currentRecord = null;
            return YYEOF;
        }
        currentRecord = records.next();
        return currentRecord.getSymbolId();
    }

    @Override
    public void yyerror(String message) {

    }

}
