package com.xk72.proxy.ssl;

/**
 * A proxy that can end TLS itself to read HTTPS traffic (SSL proxying), rather than only tunnel it.
 */
public interface SslProxyContext {

	/**
	 * When false, HTTPS is only tunnelled and its content is not read.
	 */
	public boolean isSslProxyingEnabled();
}
