/*
 * Turns a list of records into events by running them, one token per record, through the generated
 * parser and returning the events of its result; if parsing fails it throws instead.
 */
package com.ibm.ddf.norvovan.access.parser;

import java.util.List;

import norvovan.base.Event;
import norvovan.base.Parser;
import norvovan.base.Record;

public class NorvoVanAccessParser implements Parser {

    public List<Event> parse(List<Record> records) throws Exception {
        YYParser parser = new YYParser(new NorvoVanLexer(records));
        parser.setDebugLevel(1);
        if (parser.parse()) {
            return parser.getResult().getEvents();
        } 
        else
            throw new Exception("failed to parse as Director log");
    }

}
