package com.xk72.proxy.socks.server;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ssl.server.ProxyServerBase;

/**
 * The SOCKS 4 and 5 proxy server. Connections to the chosen ports can be read as HTTP (SOCKS
 * transparent HTTP proxying); others are relayed as they are.
 */
public final class SOCKSProxyServer extends ProxyServerBase {

	/**
	 * When on, connections to the ports below are proxied as HTTP.
	 */
	boolean portFilterEnabled;
	/**
	 * Includes the usual web ports 80, 443, 8080 and 8443.
	 */
	boolean allowWebPorts;
	/**
	 * The array is kept as given, not copied, so later changes to it are seen here.
	 */
	int[] allowedPorts;

	/**
	 * Every connection gets a SocksConnectionHandler instead of the base HTTP handler.
	 */
	protected final ConnectionHandler createHandler() {
		return new SocksConnectionHandler(this, this);
	}

	public final void setTransparentHTTPProxying(boolean on) {
		portFilterEnabled = on;
	}

	public final void setDefaultTransparentHTTPProxyPorts(boolean on) {
		allowWebPorts = on;
	}

	public final void setTransparentHTTPProxyPorts(int[] ports) {
		allowedPorts = ports;
	}
}
