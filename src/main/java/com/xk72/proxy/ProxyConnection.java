package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A connection a proxy opens to a server or to another proxy on the way to it.
 */
public class ProxyConnection extends Socket {

	/**
	 * Connects while it is constructed; an unreachable address fails here with an IOException.
	 */
	public ProxyConnection(InetAddress address, int port) throws IOException {
		super(address, port);
	}
}
