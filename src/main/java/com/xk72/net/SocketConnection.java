package com.xk72.net;

import com.xk72.throttle.ThrottledSocket;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A connection opened by a proxy that can throttle: it is throttled by the settings its resolver
 * finds, sharing the proxy's request (upload) and response (download) bandwidth.
 */
public final class SocketConnection extends ThrottledSocket {

	/**
	 * The host name is not needed once the address is known.
	 */
	public SocketConnection(InetAddress address, String host, int port, ConnectionCache requestCache, ConnectionCache responseCache, Resolver resolver) throws IOException {
		// The throttler is looked up once, here, so later changes to the resolver never reach this
		// connection. A null resolver means no throttling.
		super(address, port, resolver != null ? resolver.getThrottler() : null, requestCache, responseCache);
	}
}
