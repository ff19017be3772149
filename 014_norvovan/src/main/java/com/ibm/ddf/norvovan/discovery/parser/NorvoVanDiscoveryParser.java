/*
 * Turns a list of log records into events by running YYParser over a NorvoVanLexer built from
 * them; when parse() returns false, a plain Exception is thrown.
 */
package com.ibm.ddf.norvovan.discovery.parser;

import java.util.List;

import norvovan.base.Event;
import norvovan.base.Parser;
import norvovan.base.Record;

public class NorvoVanDiscoveryParser implements Parser
{

	public List<Event> parse(List<Record> input) throws Exception
	{
		YYParser p = new YYParser(new NorvoVanLexer(input));

		if (p.parse())
		{
			return (p.getResult().getEvents());
		}
		else
		{
			// parse didnt succeed
			throw new Exception("failed to parse Director logs");
		}

	}

}
