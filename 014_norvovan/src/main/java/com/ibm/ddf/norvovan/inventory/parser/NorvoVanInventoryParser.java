/*
 * Runs a list of already-split log records through YYParser by way of NorvoVanLexer, and returns
 * the events the grammar built; if the records do not fit the grammar, it throws instead.
 */
package com.ibm.ddf.norvovan.inventory.parser;

import java.util.List;

import norvovan.base.Event;
import norvovan.base.Parser;
import norvovan.base.Record;

public class NorvoVanInventoryParser implements Parser
{
    public List<Event> parse(List<Record> input) throws Exception
    {
        YYParser parser = new YYParser(new NorvoVanLexer(input));
        if (parser.parse())
        {
            return parser.getResult().getEvents();
        }
        else
        {
            throw new Exception("failed to parse as VSI log");
        }
    }
}
