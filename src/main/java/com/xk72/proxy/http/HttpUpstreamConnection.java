/*
 * Opens the upstream socket for plain HTTP forwarding. The route is either an external proxy
 * configured for the protocol, a SOCKS proxy, or a direct connection to the resolved target.
 * connect records which route and target were used, and needsReconnect compares that record with
 * the next request so the handler can keep the socket for keep-alive. Text and input stream
 * wrappers are created over the socket after every connect.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyConnection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.UpstreamConnectionBase;
import com.xk72.proxy.server.RoutingProxy;
import com.xk72.proxy.dns.DnsResolver;
import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.proxy.io.TextOutputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HttpUpstreamConnection extends UpstreamConnectionBase {
    protected RoutingProxy proxySettings;
    /**
     * Holds the request protocol when going through an external proxy, "socks" for the SOCKS
     * route, or null for a direct connection.
     */
    private String proxyType;
    /**
     * The final target reached through SOCKS. needsReconnect compares it, because a SOCKS socket
     * is bound to one destination.
     */
    private String socksHost;
    private int socksPort;

    public HttpUpstreamConnection(RoutingProxy context) {
        this.proxySettings = context;
    }

    /**
     * Picks the first route that applies: an external proxy for this protocol, then SOCKS, then
     * direct. The address and port fields are zeroed for proxied routes. On the direct route, a
     * missing remote address or port on the event is resolved or defaulted and written back, so
     * later comparisons use the same values.
     */
    public void connect(ProxyEvent proxyEvent) throws ProxyException, IOException {
        if (this.proxySettings.usesExternalProxy(proxyEvent.getHost(), proxyEvent.getProtocol())) {
            this.proxyType = proxyEvent.getProtocol();
            this.address = null;
            this.port = 0;
            this.socket = this.proxySettings.connectExternal(proxyEvent.getProtocol());
        } else if (this.proxySettings.usesExternalProxy(proxyEvent.getHost(), "socks")) {
            this.address = null;
            this.port = 0;
            this.socket = this.proxySettings.connect(proxyEvent.getProtocol(), null, proxyEvent.getHost(), proxyEvent.getPortOrDefault());
            this.proxyType = "socks";
            this.socksHost = proxyEvent.getHost();
            this.socksPort = proxyEvent.getPortOrDefault();
        } else {
            // Direct connection: resolve the target once and remember it on the event
            this.proxyType = null;
            this.address = proxyEvent.getRemoteAddress();
            this.port = proxyEvent.getRemotePort();
            if (this.address == null) {
                this.address = DnsResolver.resolve(proxyEvent.getHost());
                proxyEvent.setRemoteAddress(this.address);
            }
            if (this.port == 0) {
                this.port = proxyEvent.getPortOrDefault();
                proxyEvent.setRemotePort(this.port);
            }
            this.socket = this.proxySettings.connect(proxyEvent.getProtocol(), this.address, proxyEvent.getHost(), this.port);
        }
        // The routing proxy must return a socket that is also a ProxyConnection, or this cast
        // throws.
        this.proxySocket = (ProxyConnection) this.socket;
        this.rawOutput = this.socket.getOutputStream();
        this.rawInput = this.socket.getInputStream();
        this.bufferedOutput = new TextOutputStream(this.rawOutput);
        this.bufferedInput = new ProxyInputStream(this.rawInput);
    }

    public boolean needsReconnect(ProxyEvent proxyEvent) {
        if (this.proxySettings.usesExternalProxy(proxyEvent.getHost(), proxyEvent.getProtocol())) {
            if (!equalsNullSafe(this.proxyType, proxyEvent.getProtocol())) {
                return true;
            }
            return false;
        } else if (this.proxySettings.usesExternalProxy(proxyEvent.getHost(), "socks")) {
            if (!equalsNullSafe(this.proxyType, "socks")) {
                return true;
            }
            if (proxyEvent.getHost().equals(this.socksHost) && proxyEvent.getPortOrDefault() == this.socksPort) {
                return false;
            }
            return true;
        } else {
            InetAddress ip = proxyEvent.getRemoteAddress();
            int port = proxyEvent.getRemotePort();
            if (ip == null) {
                try {
                    ip = DnsResolver.resolve(proxyEvent.getHost());
                } catch (UnknownHostException e) {
                }
            }
            if (port == 0) {
                port = proxyEvent.getPortOrDefault();
            }
            if (equalsNullSafe(ip, this.address) && port == this.port) {
                return false;
            }
            return true;
        }
    }
}
