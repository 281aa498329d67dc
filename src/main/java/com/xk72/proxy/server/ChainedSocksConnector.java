/*
 * RoutingProxy.connect builds this when the socks external proxy applies. Because createSocket
 * goes to openConnection, any RoutingProxy subclass that overrides openConnection also shapes the
 * hop to the SOCKS server.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyConnection;
import com.xk72.proxy.socks.SocksClient;

import java.io.IOException;
import java.net.InetAddress;

// SOCKS client that opens its underlying connection through the owning proxy server.
final class ChainedSocksConnector extends SocksClient {

	private RoutingProxy proxyServer;
	
	ChainedSocksConnector(RoutingProxy x, InetAddress address, int port) {
		super(address, port);
		proxyServer = x;
	}

	protected final ProxyConnection createSocket(String protocol, InetAddress remoteAddress, String remoteHost, int remotePort) throws IOException
	{
		return proxyServer.openConnection(protocol, remoteAddress, remoteHost, remotePort);
	}

}
