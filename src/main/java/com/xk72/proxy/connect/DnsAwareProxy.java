package com.xk72.proxy.connect;

import com.xk72.charles.lib.LocationPatterns;
import com.xk72.net.Resolver;
import com.xk72.proxy.ProxyConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public abstract class DnsAwareProxy extends ProxyBase {
    private List hostMappings;
    private Resolver resolver2;

    public DnsAwareProxy() {
        this.resolver2 = new Resolver();
        this.resolver2.setEnabled(false);
    }

    /**
     * Without host mappings every connection goes through the default resolver; with them, a match
     * on the requested host or its address picks the resolver.
     */
    protected ProxyConnection openConnection(String s, InetAddress inetAddress, String s2, int n) throws IOException {
        if (this.hostMappings == null) {
            return this.openConnection(inetAddress, s2, n, this.resolver2);
        }
        // match by host name first, then by the resolved address
        Resolver matched = this.lookupResolver(s, s2, n);
        if (matched == null) {
            // Second chance: match the same pattern list against the numeric address, for mappings
            // written as IP addresses.
            matched = this.lookupResolver(s, inetAddress.getHostAddress(), n);
        }
        if (matched != null) {
            return this.openConnection(inetAddress, s2, n, matched);
        }
        return this.openConnection(inetAddress, s2, n, this.resolver2);
    }

    public final void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        this.updateDefaultResolver();
    }

    public final void setResolver(final Resolver resolver) {
        super.setResolver(resolver);
        // The main resolver becomes the fallback of the default resolver, so connections given the
        // default resolver are throttled by the main settings while it is enabled.
        this.resolver2.setFallback(resolver);
        this.updateDefaultResolver();
    }

    /**
     * A null list turns mapping off; any non-null list, even an empty one, disables the default
     * resolver.
     */
    public final void setHostMappings(final List hostMappings) {
        this.hostMappings = hostMappings;
        this.updateDefaultResolver();
    }

    // the default resolver is only active while the main resolver is enabled and no host mappings are set
    private void updateDefaultResolver() {
        // Must run after every change to enabled, resolver or mappings; a null main resolver
        // leaves the default one disabled.
        if (this.resolver != null && this.resolver.isEnabled()) {
            this.resolver2.setEnabled(this.hostMappings == null);
        }
        else {
            this.resolver2.setEnabled(false);
        }
    }

    private Resolver lookupResolver(final String s, final String s2, final int n) {
        return (Resolver)LocationPatterns.findMatch(s, s2, n, null, this.hostMappings);
    }
}
