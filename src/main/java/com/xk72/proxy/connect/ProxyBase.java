/*
 * Base for proxies that open outbound socket connections. Each instance owns one request cache and
 * one response cache, built in the constructor and passed to every SocketConnection it opens, and
 * any change to the enabled flag is pushed to both caches. The overload taking a name and an
 * address uses the main resolver; subclasses can override it to pick another resolver for each
 * connection, as DnsAwareProxy does.
 */
package com.xk72.proxy.connect;

import com.xk72.net.ConnectionCache;
import com.xk72.net.Resolver;
import com.xk72.net.SocketConnection;
import com.xk72.proxy.ProxyConnection;
import com.xk72.proxy.server.ProxyContext;

import java.io.IOException;
import java.net.InetAddress;

public abstract class ProxyBase extends ProxyContext implements ProxyConfigurable {
    private ConnectionCache requestCache;
    private ConnectionCache responseCache;
    private boolean enabled;
    protected Resolver resolver;

    public ProxyBase() {
        this.requestCache = newCache();
        this.responseCache = newCache();
    }

    private static ConnectionCache newCache() {
        return new ProxyCache();
    }
    
    protected ProxyConnection openConnection(final String s, final InetAddress inetAddress, final String s2, final int n) throws IOException {
        return this.openConnection(inetAddress, s2, n, this.resolver);
    }
    
    /**
     * Final, so every path builds its connection here; the resolver passed in is null when
     * setResolver was never called.
     */
    protected final ProxyConnection openConnection(final InetAddress inetAddress, final String s, final int n, final Resolver connectionResolver) throws IOException {
        return new SocketConnection(inetAddress, s, n, this.requestCache, this.responseCache, connectionResolver);
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        this.requestCache.setEnabled(enabled);
        this.responseCache.setEnabled(enabled);
    }
    
    public final Resolver getResolver() {
        return this.resolver;
    }
    
    public void setResolver(final Resolver resolver) {
        this.resolver = resolver;
    }
}
