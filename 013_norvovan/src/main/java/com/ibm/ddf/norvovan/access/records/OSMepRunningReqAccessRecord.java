/*
 * Describes the record logged when an access request starts running over a given protocol. Text
 * matching the pattern becomes an OSMEP_ACCESS_RUNNING_REQ_ACCESS token whose record carries the
 * protocol and the access info as attributes.
 */
package com.ibm.ddf.norvovan.access.records;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class OSMepRunningReqAccessRecord extends Record {
    /**
     * Group 1, the protocol, allows only letters and dots, so a name containing digits or hyphens
     * fails to match. Group 2 takes everything after "accessInfo ". For example, "Running request
     * access via protocol: a.b, accessInfo host1" gives a.b and host1.
     */
    private static Pattern pattern = Pattern
            .compile("Running request access via protocol: ([a-zA-Z\\.]+), accessInfo (.*)");

    public OSMepRunningReqAccessRecord() {
        setMethod("com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint$RequestAccessQueueElement.run()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.OSMEP_ACCESS_RUNNING_REQ_ACCESS;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        OSMepRunningReqAccessRecord osRecord = new OSMepRunningReqAccessRecord();
        String protocol = match.group(1);
        // Each attribute is stored with an empty string array.
        osRecord.setAttribute(new Attribute("Protocol", protocol, new String[] {}));
        String accessInfo = match.group(2);
        osRecord.setAttribute(new Attribute("AccessInfo", accessInfo, new String[] {}));
        return osRecord;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "OSMEP_ACCESS_RUNNING_REQ_ACCESS";
    }
}
