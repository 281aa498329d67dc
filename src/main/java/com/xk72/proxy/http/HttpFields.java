/*
 * Holds an HTTP header block: the first request or status line plus the name and value fields kept
 * by HttpMessage. read takes the first line, then lets the superclass read the fields; write emits
 * the first line, a terminator, then the fields. The status, reason and version accessors parse
 * the stored first line and return -1 or null when it does not match. Serialization and clone
 * cover the same three pieces of state, and parse builds an instance from a string.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.ProxyInputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HttpFields extends HttpMessage implements Serializable, Cloneable {

    private static final long serialVersionUID = 801536825957185047L;
    private String firstLine;

    public HttpFields() {
    }

    /**
     * Fields are read in the same order writeObject writes them; the two must stay in step.
     */
    private void readObject(ObjectInputStream objectinputstream) throws IOException, ClassNotFoundException {
        fieldNames = (List) objectinputstream.readObject();
        fieldValues = (List) objectinputstream.readObject();
        firstLine = (String) objectinputstream.readObject();
    }

    private void writeObject(ObjectOutputStream objectoutputstream) throws IOException {
        objectoutputstream.writeObject(fieldNames);
        objectoutputstream.writeObject(fieldValues);
        objectoutputstream.writeObject(firstLine);
    }

    /**
     * Returns false on a blank line; a line without "HTTP/" is pushed back and ends the read.
     */
    @Override
    public boolean read(LineInputStream proxyinputstream)
            throws IOException {
        // The untrimmed line is kept so that a pushed-back line is returned to the stream exactly
        // as read.
        firstLine = proxyinputstream.readLine();
        if (firstLine == null) {
            throw new EOFException("EOF reading HTTP headers");
        }
        String s = ProxyInputStream.trimLine(firstLine);
        if (s.length() == 0) {
            firstLine = "";
            return false;
        } else if (firstLine.indexOf("HTTP/") == -1) {
            proxyinputstream.unreadLine(firstLine);
            firstLine = null;
            return true;
        } else {
            // The trimmed form is stored, so later parsing sees no line terminator.
            firstLine = s;
            return super.read(proxyinputstream);
        }
    }

    @Override
    protected void write(BufferedOutputStream bufferedoutputstream)
            throws IOException {
        // With no first line only the header fields are written, and an empty block writes
        // nothing.
        if (firstLine == null) {
            if (getFieldCount() > 0)
                super.write(bufferedoutputstream);
            return;
        } else {
            bufferedoutputstream.write(ProxyInputStream.toBytes(firstLine));
            bufferedoutputstream.write(LINE_TERMINATOR);
            super.write(bufferedoutputstream);
            return;
        }
    }

    public RequestLine parseRequestFirstLine()
            throws ProxyException {
        return new RequestLine(this, getFirstLine());
    }

    public ResponseLine parseResponseFirstLine()
            throws ProxyException {
        return new ResponseLine(this, getFirstLine());
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String s) {
        firstLine = s;
    }

    /**
     * For "HTTP/1.1 404 Not Found" the second space-separated token gives 404; "HTTP/1.1" alone or
     * a non-numeric code gives -1, as does a request line.
     */
    public int getResponseStatus() {
        if (firstLine != null && firstLine.startsWith("HTTP/")) {
            StringTokenizer stringtokenizer = new StringTokenizer(firstLine, " ");
            try {
                stringtokenizer.nextToken();
                int i = Integer.parseInt(stringtokenizer.nextToken());
                return i;
            } catch (NoSuchElementException e) {
                return -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public String getResponseStatusString() {
        int status = getResponseStatus();
        if (status == -1) {
            return null;
        }
        // Returns everything after the first space, status included: "HTTP/1.1 404 Not Found"
        // gives "404 Not Found".
        int i = firstLine.indexOf(' ');
        if (i == -1) {
            return null;
        } else {
            return firstLine.substring(i + 1);
        }
    }

    public double getHttpVersion() {
        if (firstLine != null) {
            // lastIndexOf finds the version at the end of a request line: "GET / HTTP/1.1" has no
            // space after it and gives 1.1, while "HTTP/1.1 200 OK" gives substring(5, 8) = "1.1".
            int i = firstLine.lastIndexOf("HTTP/");
            if (i != -1) {
                int j = firstLine.indexOf(' ', i);
                try {
                    if (j != -1) {
                        return Double.parseDouble(firstLine.substring(i + 5, j));
                    }
                    return Double.parseDouble(firstLine.substring(i + 5));
                } catch (NumberFormatException numberformatexception) {
                    numberformatexception.printStackTrace();
                    return -1D;
                }
            } else {
                return -1D;
            }
        } else {
            return -1D;
        }
    }

    public Object clone() {
        HttpFields httpfields = new HttpFields();
        httpfields.firstLine = firstLine;
        // New lists keep adds and removals on the clone from touching the original; the list
        // elements themselves are shared.
        httpfields.fieldNames = new ArrayList(fieldNames);
        httpfields.fieldValues = new ArrayList(fieldValues);
        return httpfields;
    }

    public static HttpFields parse(String s)
            throws Fields.ParseException {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(s);
        // The two newlines end the header block, so read does not reach end of stream after the
        // last field.
        stringbuffer.append("\n");
        stringbuffer.append("\n");
        HttpFields httpfields = new HttpFields();
        // getBytes uses the platform default charset.
        ProxyInputStream proxyinputstream = new ProxyInputStream(new ByteArrayInputStream(stringbuffer
                .toString().getBytes()));
        try {
            // read is repeated while it returns false, which skips leading blank lines; input that
            // is all blank reaches end of stream and becomes a ParseException.
            for (boolean flag = httpfields.read(proxyinputstream); !flag; flag = httpfields
                    .read(proxyinputstream)) {
                ;
            }
        } catch (IOException ioexception) {
            throw new Fields.ParseException(ioexception.getMessage());
        }
        return httpfields;
    }
}
