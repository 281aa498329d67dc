/*
 * Writes a session as a UTF-8 XML document. Transactions are collected and sorted by start time,
 * then written inside a charles-session root as transaction elements, each with request and
 * response children carrying sizes, headers and body. The helpers all write through the xml field
 * that write sets up, so they only work between its creation and the close at the end. Bodies go
 * out as CDATA text decoded with the message's charset, or as base64 when that text holds
 * characters XML 1.0 forbids. The element and attribute names match those XmlSessionHandler reads
 * back.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.lib.XMLPrintWriter;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.util.Base64Codec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class XmlSessionExporter implements Exporter {
    private static String FORMAT_NAME = "xml";
    private static String DESCRIPTION = "XML Session File";
    /**
     * Replaced on every write call and shared by the helpers, so a single exporter instance must
     * not run two writes at once.
     */
    private XMLPrintWriter xml;

    public final String getExtension() {
        return FORMAT_NAME;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public final void write(File file, Session session) throws IOException {
        TransactionCollector transactionCollector = new TransactionCollector();
        transactionCollector.addNode(session);
        List transactions = transactionCollector.getTransactions();

        Collections.sort(transactions, new StartTimeComparator());

        // The explicit UTF-8 encoding must agree with the encoding named in the declaration
        // written by writeHeader.
        this.xml = new XMLPrintWriter(new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")));
        this.xml.setIndenting(true);
        this.xml.setLineBreaks(true);

        // Write header
        writeHeader();

        // Empty loop body; writeTransaction runs in the update clause for each sorted transaction.
        for (Iterator i = transactions.iterator(); i.hasNext(); writeTransaction((Transaction)i.next()));

        // Write footer
        writeFooter();

        // writeFooter must run before this so the root element is closed before the file is.
        this.xml.close();
    }

    private void writeHeader() {
        this.xml.writeDeclaration(null, "UTF-8");
        // Names charles-session as the root element and gives a DTD system identifier with no
        // public identifier.
        this.xml.writeDocType("charles-session", null, "http://www.sessiontool.example/dtd/session-1_0.dtd", null);
        this.xml.startElement("charles-session");
    }

    private void writeFooter() {
        // Ends the root opened in writeHeader; every startElement in this class is matched by one
        // endElement.
        this.xml.endElement();
    }

    private void writeTransaction(Transaction t) {
        this.xml.startElement("transaction");
        // The status is written as display text, and XmlSessionHandler.stringToStatus maps it back
        // to a numeric code on reading.
        this.xml.attribute("status", Transaction.statusText(t.getStatus()));

        this.xml.attribute("method", t.getMethod());
        this.xml.attribute("protocolVersion", t.getProtocolVersion());
        this.xml.attribute("protocol", t.getProtocol());

        this.xml.attribute("host", t.getHost());
        // A port of -1 means none and is passed as null; otherwise, for example, 8080 becomes
        // "8080".
        this.xml.attribute("port", t.getPort() != -1 ? "" + t.getPort() : null);
        // actualPort is always written as a number, -1 included.
        this.xml.attribute("actualPort", "" + t.getActualPort());
        this.xml.attribute("path", t.getPath());
        this.xml.attribute("query", t.getQuery());

        this.xml.attribute("remoteAddress", formatAddress(t.getRemoteAddress()));
        this.xml.attribute("clientAddress", formatAddress(t.getClientAddress()));

        // Each time is written both formatted and as raw millis, but the reader uses only the
        // Millis attributes. A time of 0 yields null for both.
        this.xml.attribute("startTime", formatTime(t.getStartTime()));
        this.xml.attribute("startTimeMillis", formatMillis(t.getStartTime()));

        this.xml.attribute("responseTime", formatTime(t.getResponseTime()));
        this.xml.attribute("responseTimeMillis", formatMillis(t.getResponseTime()));

        this.xml.attribute("endTime", formatTime(t.getEndTime()));
        this.xml.attribute("endTimeMillis", formatMillis(t.getEndTime()));

        // Write request

        this.xml.startElement("request");

        // The header and body sizes are always written as numbers because the reader parses them
        // with Integer.parseInt and Long.parseLong, which throw on a missing value.
        this.xml.attribute("headers", "" + t.getRequestHeaderSize());

        long reqBodySize = t.getRequestSize();
        this.xml.attribute("body", "" + reqBodySize);

        String mediaType;
        HttpMessage reqHeaders = t.getRequestHeader();
        if (reqHeaders != null) {
            mediaType = ContentTypes.getMediaType(reqHeaders);
        } else {
            mediaType = null;
        }
        this.xml.attribute("mime-type", mediaType);

        // The same charset feeds the attribute and the decoding of the body text in writeBody. The
        // reader re-encodes the body with the charset attribute it reads, so the two must match.
        String charset = reqHeaders != null ? ContentTypes.getCharset(reqHeaders) : null;
        this.xml.attribute("charset", charset);

        this.xml.attribute("contentEncoding", t.getRequestContentEncoding());
        writeHeaders(reqHeaders);

        // Prefers the body with content-encoding removed. If decoding throws IOException, the raw
        // encoded bytes are written instead.
        try {
            byte[] reqBody = t.getDecodedRequestBody();
            writeBody(reqBody, charset);
        } catch (IOException ioe) {
            // Write encoded body
            writeBody(t.getRequestBody(), charset);
        }

        this.xml.endElement();

        // Write response

        this.xml.startElement("response");
        // A response status of 0 means none was received, so the attribute is left out.
        if (t.getResponseStatus() != 0) {
            this.xml.attribute("status", "" + t.getResponseStatus());
        }
        this.xml.attribute("headers", "" + t.getResponseHeaderSize());

        long respBodySize = t.getResponseSize();
        this.xml.attribute("body", "" + respBodySize);

        HttpMessage respHeaders = t.getResponseHeader();
        if (respHeaders != null) {
            mediaType = ContentTypes.getMediaType(respHeaders);
        } else {
            mediaType = null;
        }
        this.xml.attribute("mime-type", mediaType);

        charset = respHeaders != null ? ContentTypes.getCharset(respHeaders) : null;
        this.xml.attribute("charset", charset);

        this.xml.attribute("contentEncoding", t.getResponseContentEncoding());
        writeHeaders(respHeaders);

        try {
            byte[] respBody = t.getDecodedResponseBody();
            writeBody(respBody, charset);
        } catch (IOException ioe) {
            // Write encoded body
            writeBody(t.getResponseBody(), charset);
        }

        this.xml.endElement();

        // Closes the transaction element opened at the top of this method.
        this.xml.endElement();
    }

    /**
     * Writes nothing for null headers. For HttpFields, the first line is written as CDATA ahead of
     * the fields, which is the order the reader expects. Each field is then written as a
     * name/value pair in index order, so duplicate names are kept.
     */
    protected void writeHeaders(HttpMessage headers) {
        if (headers == null) return;
        this.xml.startElement("headers");
        if (headers instanceof HttpFields) {
            this.xml.startElement("first-line");
            this.xml.writeCData(((HttpFields)headers).getFirstLine());
            this.xml.endElement();
        }
        int l = headers.getFieldCount();
        for (int j = 0; j < l; j++) {
            String name = headers.getFieldName(j);
            String val = headers.getFieldValue(j);
            this.xml.startElement("header");
            this.xml.startElement("name");
            this.xml.writeText(name);
            this.xml.endElement();
            this.xml.startElement("value");
            this.xml.writeText(val);
            this.xml.endElement();
            this.xml.endElement();
        }
        this.xml.endElement();
    }

    /**
     * A null body writes no body element at all, so the reader leaves that body unset.
     */
    private void writeBody(byte[] bytes, String charset) {
        if (bytes == null) return;
        this.xml.startElement("body");
        String data = ContentTypes.decodeString(charset, bytes);
        if (!hasInvalidXmlChars(data)) {
            this.xml.writeCData(data);
        } else {
            // There are disallowed characters in the data
            this.xml.attribute("encoding", "base64");
            // Base64 of the original bytes, marked by the encoding attribute, lets the reader
            // restore the exact bytes even when the text form could not be written.
            this.xml.writeCData(Base64Codec.encode(bytes));
        }
        this.xml.endElement();
    }

    /**
     * XML 1.0 characters: #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF].
     */
    private static boolean hasInvalidXmlChars(String s) {
        // Quick test for disallowed characters
        int l = s.length();
        // Java chars are UTF-16 code units, so each surrogate half (0xD800–0xDFFF) counts as
        // invalid here. Text holding characters outside the Basic Multilingual Plane is therefore
        // written as base64.
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);
            // Chars from 0x20 to 0xD7FF pass at once. For example, tab passes, 0x01 fails, 0xE000
            // passes and 0xFFFE fails.
            if (c < 0x20 || c > 0xD7FF) {
                if (c == 0x9 || c == 0xA || c == 0xD) {
                    // Valid char
                } else if (c >= 0xE000 && c <= 0xFFFD) {
                    // Valid char
                } else if (c >= 0x10000 && c <= 0x10FFFF) {
                    // Valid char
                } else {
                    // Invalid char
                    return true;
                }
            }
        }
        return false;
    }

    private static String formatAddress(InetAddress address) {
        if (address == null) {
            return null;
        } else {
            // InetAddress.toString gives "hostname/literal", with an empty host part when no name
            // is known.
            return address.toString();
        }
    }

    /**
     * 0 means the time was never set, so null is returned and no formatted value is written.
     */
    private static String formatTime(long time) {
        if (time == 0) {
            return null;
        } else {
            return TraceFileFormat.formatTime(new Date(time));
        }
    }

    /**
     * Raw millis as a decimal string, the form parseTime in XmlSessionHandler reads back.
     */
    private static String formatMillis(long time) {
        if (time == 0) {
            return null;
        } else {
            return "" + time;
        }
    }
}
