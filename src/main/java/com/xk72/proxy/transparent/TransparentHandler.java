package com.xk72.proxy.transparent;

import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

/**
 * This is a ProxyConnectionHandler implementation for transparent proxies. It differs from the SSLHttpProxyHandler in that it does not
 * expect the request URL to have the protocol and host as a prefix (i.e. typical proxy request like GET http://host/path).
 * Instead, it will add in the host and scheme.
 */
public final class TransparentHandler extends SSLHttpProxyHandler {
    private TransparentProxyServer server;

    public TransparentHandler(TransparentProxyServer server) {
        super(server);
    }

    protected final void parseRequestUrl(ProxyEvent proxyEvent, String requestUrl) throws ProxyException {
        HttpMessage requestHeader = proxyEvent.getRequestHeader();
        String host = requestHeader.getField("Host");
        super.parseRequestUrl(proxyEvent, "http://" + host + requestUrl);
    }

}
