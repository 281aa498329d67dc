/*
 * Splits an HTTP response status line on whitespace into protocol, numeric status code and reason,
 * and rejects null or single-token lines with a ProxyException.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyException;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class ResponseLine {
    private int statusCode;
    private String protocol;
    private String reason;
    private HttpFields fields;

    /**
     * For example, "HTTP/1.1 404 Not Found" gives protocol "HTTP/1.1", code 404 and reason "Not",
     * because only one more token is read. A non-numeric code such as "abc" is stored as -1, and a
     * line without a reason leaves it null.
     */
    public ResponseLine(HttpFields headers, String responseLine) throws ProxyException {
        if (responseLine == null) {
            throw new ProxyException("Invalid first line in response");
        }
        StringTokenizer st = new StringTokenizer(responseLine);
        try {
            this.protocol = st.nextToken();
            String code = st.nextToken();
            try {
                this.statusCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                this.statusCode = -1;
            }
            if (st.hasMoreTokens()) {
                this.reason = st.nextToken();
            }
        } catch (NoSuchElementException e2) {
            throw new ProxyException(new StringBuffer().append("Invalid first line in response: ").append(responseLine).toString());
        }
    }

    private int getStatusCode() {
        return this.statusCode;
    }

    private String getProtocol() {
        return this.protocol;
    }

    private String getReason() {
        return this.reason;
    }
}
