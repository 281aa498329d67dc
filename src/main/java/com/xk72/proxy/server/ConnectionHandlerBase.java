/*
 * Base for connection handlers that keeps a reference to their ProxyContext.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ConnectionHandler;

public abstract class ConnectionHandlerBase implements ConnectionHandler {
	
	protected ProxyContext proxyContext;

	public ConnectionHandlerBase(ProxyContext x) {
		proxyContext = x;
	}

}
