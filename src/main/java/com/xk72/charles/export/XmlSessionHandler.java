/*
 * Rebuilds transactions from an XML session through SAX-style element callbacks and adds each one
 * to the given Session. startElement insists the first element is charles-session and creates a
 * Transaction per transaction element. It also records the current request or response section,
 * its charset and any body encoding. endElement gathers name/value pairs into a header message and
 * attaches headers and bodies to the current section. It adds the transaction to the session when
 * its element closes. All of this state lives in fields between callbacks, so the handler relies
 * on the nesting order XmlSessionExporter writes.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.lib.ElementHandler;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.util.Base64Codec;
import com.xk72.proxy.dns.DnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class XmlSessionHandler implements ElementHandler {

    private Session session;
    private Transaction transaction;
    private boolean inSession;
    private HttpMessage headers;
    private static final int REQUEST_SECTION = 1;
    private static final int RESPONSE_SECTION = 2;
    /**
     * 0 until a request or response element is seen. After that it keeps the last section, even
     * across transactions.
     */
    private int section;
    private String name;
    private String value;
    /**
     * Taken from the request or response attribute; endElement uses it to turn body text back into
     * bytes.
     */
    private String charset;
    /**
     * Set at each body start; null when the body has no encoding attribute, meaning plain text.
     */
    private String bodyEncoding;
    private XmlSessionReader reader;

    public XmlSessionHandler(XmlSessionReader xmlSessionReader, Session parent) {
        this.session = parent;
    }

    public final void startElement(String s, Attributes attributes) throws SAXException {
        // Only the first element is checked; once inSession is true, the root test is skipped for
        // every later element.
        if (!this.inSession) {
            if (s.equals("charles-session")) {
                this.inSession = true;
                return;
            } else {
                throw new SAXException("XML document is not a Charles session");
            }
        }

        if (s.equals("transaction")) {
            this.transaction = new Transaction();
            this.transaction.setStatus(stringToStatus(attributes.getValue("status")));
            this.transaction.setMethod(attributes.getValue("method"));
            this.transaction.setProtocolVersion(attributes.getValue("protocolVersion"));
            this.transaction.setProtocol(attributes.getValue("protocol"));
            this.transaction.setHost(attributes.getValue("host"));
            this.transaction.setPort(parsePort(attributes.getValue("port")));
            this.transaction.setActualPort(parsePort(attributes.getValue("actualPort")));
            this.transaction.setPath(attributes.getValue("path"));
            this.transaction.setQuery(attributes.getValue("query"));
            this.transaction.setRemoteAddress(parseAddress(attributes.getValue("remoteAddress")));
            this.transaction.setClientAddress(parseAddress(attributes.getValue("clientAddress")));
            // Only the millis attributes are read; the formatted time attributes are ignored, and
            // a missing value becomes 0.
            this.transaction.setStartTime(parseTime(attributes.getValue("startTimeMillis")));
            this.transaction.setResponseTime(parseTime(attributes.getValue("responseTimeMillis")));
            this.transaction.setEndTime(parseTime(attributes.getValue("endTimeMillis")));
        } else if (s.equals("request")) {
            this.section = REQUEST_SECTION;
            this.charset = attributes.getValue("charset");
            // Needs a transaction element to have started first and numeric headers and body
            // attributes; otherwise this throws a NullPointerException or NumberFormatException.
            this.transaction.setRequestHeaderSize(Integer.parseInt(attributes.getValue("headers")));
            this.transaction.setRequestSize(Long.parseLong(attributes.getValue("body")));
        } else if (s.equals("response")) {
            this.section = RESPONSE_SECTION;
            this.charset = attributes.getValue("charset");
            this.transaction.setResponseHeaderSize(Integer.parseInt(attributes.getValue("headers")));
            this.transaction.setResponseSize(Long.parseLong(attributes.getValue("body")));
        } else if (s.equals("body")) {
            // Only the encoding is read here; the body text itself arrives in endElement.
            this.bodyEncoding = attributes.getValue("encoding");
        }
    }

    /**
     * A null, empty or non-numeric port gives -1, the same "no port" value the exporter omits. For
     * example, "8080" gives 8080 and "" gives -1.
     */
    private static int parsePort(String port) {
        if (port == null || (port.length() == 0)) {
            return -1;
        }
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Address strings come from InetAddress.toString on export. An unknown host gives null instead
     * of failing the load.
     */
    private static InetAddress parseAddress(String inetAddr) {
        if (inetAddr == null || inetAddr.length() == 0) {
            return null;
        }
        try {
            return DnsResolver.resolveHostWithAddress(inetAddr);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * A missing or malformed time gives 0, the value the exporter treats as unset.
     */
    private static long parseTime(String s) {
        if (s == null || (s.length() == 0)) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Maps status display text back to numeric codes; for example, "Complete" gives 80. null,
     * "Initialising" and "Unknown" all give 0, and any other string throws
     * IllegalArgumentException rather than SAXException.
     */
    private static int stringToStatus(String s) {
        if (s == null) {
            return 0;
        } else if (s.equals("Initialising")) {
            return 0;
        } else if (s.equals("Sending request header")) {
            return 20;
        } else if (s.equals("Sending request body")) {
            return 30;
        } else if (s.equals("Waiting for response")) {
            return 40;
        } else if (s.equals("Waiting for response body")) {
            return 50;
        } else if (s.equals("Receiving response body")) {
            return 60;
        } else if (s.equals("Received response body")) {
            return 70;
        } else if (s.equals("Complete")) {
            return 80;
        } else if (s.equals("Exception")) {
            return 90;
        } else if (s.equals("Unknown")) {
            return 0;
        }
        throw new IllegalArgumentException("Unrecognized status string: " + s);
    }

    public final void endElement(String s, String text) throws SAXException {
        if (s.equals("transaction")) {
            this.session.addTransaction(this.transaction);
        } else if (s.equals("headers")) {
            if (this.section == REQUEST_SECTION) {
                // A headers element with no children leaves headers null, so the message's header
                // is set to null.
                this.transaction.setRequestHeader(headers);
            } else if (this.section == RESPONSE_SECTION) {
                this.transaction.setResponseHeader(headers);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
            // Reset so the next headers element starts from an empty message.
            this.headers = null;
        } else if (s.equals("first-line")) {
            // The exporter writes first-line before the header fields. If fields arrive first
            // anyway, they are copied into a new HttpFields with concat so none are lost.
            if (this.headers == null) {
                this.headers = new HttpFields();
            } else if (!(this.headers instanceof HttpFields)) {
                HttpFields hf = new HttpFields();
                hf.concat(this.headers);
                this.headers = hf;
            }
            ((HttpFields)this.headers).setFirstLine(text);
        } else if (s.equals("header")) {
            if (this.headers == null) {
                // Without a first-line element, a plain HttpMessage holds the fields.
                this.headers = new HttpMessage();
            }
            this.headers.addField(this.name, this.value);
            // Cleared so a later header missing a name or value child does not reuse the previous
            // pair.
            this.value = null;
            this.name = null;
        } else if (s.equals("name")) {
            this.name = text;
        } else if (s.equals("value")) {
            this.value = text;
        } else if (s.equals("body")) {
            byte[] bytes;
            // base64 bodies decode to their original bytes, any other encoding value throws, and
            // plain text is re-encoded with the section's charset.
            if (this.bodyEncoding != null) {
                if (this.bodyEncoding.equals("base64")) {
                    bytes = Base64Codec.decode(text, false);
                } else {
                    throw new IllegalArgumentException("Unsupported body encoding: " + this.bodyEncoding);
                }
            } else {
                bytes = ContentTypes.encodeString(charset, text);
            }
            if (this.section == REQUEST_SECTION) {
                this.transaction.setRequestBody(bytes);
                // The body is flagged as decoded because the exporter writes the content-decoded
                // body whenever decoding succeeded.
                this.transaction.setRequestBodyDecoded(true);
            } else if (this.section == RESPONSE_SECTION) {
                this.transaction.setResponseBody(bytes);
                this.transaction.setResponseBodyDecoded(true);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
        }
    }
}
