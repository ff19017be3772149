/*
 * Recognises the log line from the Windows discovery module saying that no preventing modules are
 * defined, so the collection is integrated at once. It becomes token 270 for the parser.
 */
package com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMIntegratingCollectionRecord extends Record {
	/**
	 * The trailing .* allows text after the integrating message. The defer pattern for the same
	 * module has no such allowance.
	 */
	private static Pattern pattern = Pattern
			.compile(".*com\\.ibm\\.usmi\\.systems\\.discovery\\.windows\\.WindowsDiscoveryModule.*No preventing modules defined, integrating collection.*");

	public DCOMIntegratingCollectionRecord() {
		setMethod("com.ibm.usmi.services.discovery.AbstractBasicDiscoveryRunnable.addResourceCollection()");
	}

	/**
	 * The lexer returns this id as the token kind, so it must agree with the grammar's symbol for
	 * this record.
	 */
	public int getSymbolId() {
		return 270;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * body and match are ignored because the record carries no fields, so each match returns a new
	 * empty instance.
	 */
	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMIntegratingCollectionRecord record = new DCOMIntegratingCollectionRecord();
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_INTGRT_RES_COLL";
	}
}
