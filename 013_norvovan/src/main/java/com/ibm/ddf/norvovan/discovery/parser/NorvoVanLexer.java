/*
 * Feeds records to YYParser one at a time. Each record's symbol id is the token kind and the
 * record itself is the token's semantic value.
 */
package com.ibm.ddf.norvovan.discovery.parser;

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

	public Object getLVal() {
		return currentRecord;
	}

	public int yylex() throws IOException {
		// Once the list is used up, currentRecord is cleared, so getLVal returns null together
		// with EOF.
		if(!this.records.hasNext()) {
			this.currentRecord = null;
			return YYParser.EOF;
		}
		this.currentRecord = this.records.next();
		return currentRecord.getSymbolId();
	}

	public void yyerror(String error) {

	}

}
