/*
 * A proxy context whose createHandler supplies an HttpProxyHandler bound to this context.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.server.ProxyContext;

public final class HttpMessageFactory extends ProxyContext {

    @Override
    protected final ConnectionHandler createHandler() {
        return new HttpProxyHandler(this);
    }
}
