/*
 * Splits an HTTP request's first line on whitespace into method, URI and version, and rejects null
 * or single-token lines with a ProxyException.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyException;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class RequestLine {
    private String method;
    private String uri;
    private String version;
    private HttpFields fields;

    public RequestLine(HttpFields headers, String requestLine) throws ProxyException {
        if (requestLine == null) {
            throw new ProxyException("Invalid first line in request");
        }
        StringTokenizer st = new StringTokenizer(requestLine);
        try {
            this.method = st.nextToken();
            this.uri = st.nextToken();
            if (st.hasMoreTokens()) {
                this.version = st.nextToken();
                return;
            }
            // Only two tokens: the second one is the version and the URI is empty
            this.version = this.uri;
            this.uri = "";
        } catch (NoSuchElementException e) {
            throw new ProxyException(new StringBuffer().append("Invalid first line in request: ").append(requestLine).toString());
        }
    }

    public final String getMethod() {
        return this.method;
    }

    public final String getUri() {
        return this.uri;
    }

    public final String getVersion() {
        return this.version;
    }
}
