/*
 * Runs YYParser over the record list, with NorvoVanLexer supplying tokens, and returns the events
 * in its result. A failed parse throws a generic Exception instead.
 */
package com.ibm.ddf.norvovan.discovery.parser;

import java.util.List;

import norvovan.base.Event;
import norvovan.base.Parser;
import norvovan.base.Record;

public class NorvoVanDiscoveryParser implements Parser {

	public List<Event> parse(List<Record> records) throws Exception {
		YYParser parser = new YYParser(new NorvoVanLexer(records));
		parser.setDebugLevel(1);
		if (parser.parse())
			return parser.getResult().getEvents();
		else
			throw new Exception("failed to parse Director logs");
	}
}
