/*
 * String constants for header names, method names and header value tokens, shared by implementing
 * classes. Interface fields are implicitly public static final. Each value is spelled with its own
 * case, for example "Keep-alive" and "Close", so any comparison that ignores case must be done by
 * the caller.
 */
package com.xk72.proxy.http;

public interface HttpHeaderConstants {

    static final String AUTHORIZATION = "Authorization";
    static final String PROXY_AUTHORIZATION = "Proxy-Authorization";
    static final String HEAD_METHOD = "HEAD";
    static final String PROXY_AUTHENTICATE = "Proxy-Authenticate";
    static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    static final String KEEP_ALIVE = "Keep-alive";
    static final String CLOSE = "Close";
    static final String PROXY_CONNECTION = "Proxy-Connection";
    static final String CONNECTION = "Connection";
    static final String CONTENT_ENCODING = "Content-Encoding";
    static final String POST_METHOD = "POST";
    static final String CHUNKED = "chunked";
    static final String CONTENT_LENGTH = "Content-Length";
    static final String TRANSFER_ENCODING = "Transfer-Encoding";
    static final String CONTENT_TYPE = "Content-Type";
    static final String HOST = "Host";
    static final String USER_AGENT = "User-Agent";
}
