package com.xk72.proxy.ssl.server;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.connect.DnsAwareProxy;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;
import com.xk72.proxy.ssl.SslProxyContext;

/**
 * The HTTP proxy server: serves each client with an SSLHttpProxyHandler, which proxies HTTP,
 * tunnels CONNECT and, when SSL decryption is on, reads the HTTPS traffic inside the tunnel.
 */
public class ProxyServerBase extends DnsAwareProxy implements SslProxyContext {

	/**
	 * Off by default, so CONNECT tunnels are relayed without decryption until setDecryptSSL(true)
	 * is called.
	 */
	private boolean decryptSSL;

	/**
	 * Subclasses override this to serve clients with another handler, as the SOCKS server does.
	 */
	protected ConnectionHandler createHandler() {
		return new SSLHttpProxyHandler(this);
	}

	public final boolean isSslProxyingEnabled() {
		return decryptSSL;
	}

	public final void setDecryptSSL(boolean decryptSSL) {
		this.decryptSSL = decryptSSL;
	}

	/**
	 * Adds the listener to the ones told of this server's transactions.
	 */
	public final void setProxyListener(ProxyListener listener) {
		addListener(listener);
	}
}
