/*
 * Base for a connection to an upstream server, which records the address and port it targets.
 * Subclasses implement handle to serve an event. handleIfDisconnected calls handle only while the
 * inherited socket field is null, and matches compares an event's remote address and port with the
 * recorded ones.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

public abstract class UpstreamHandler extends ProxyConnection2 {
	protected InetAddress address;
	protected int port;

	public abstract void handle(ProxyEvent event) throws ProxyException, IOException;

	private void resetAndHandle(ProxyEvent event) throws ProxyException, IOException {
		close();
		handle(event);
	}
	
	public final boolean isConnected() {
		// close nulls socket, so this becomes false after close.
		return socket != null;
	}
	
	public final void handleIfDisconnected(ProxyEvent event) throws ProxyException, IOException {
		if (!isConnected()) {
			handle(event);
		}
	}

	private InetAddress getAddress() {
		return address;
	}
	
	private int getPort() {
		return port;
	}
	
	// True when the event targets a different address or port than this handler
	public boolean matches(ProxyEvent o) {
		return !equalsNullSafe(o.getRemoteAddress(), address) || o.getRemotePort() != port;
	}
	
	protected static boolean equalsNullSafe(Object a, Object b) {
		if (a == null && b == null) {
			return true;
		} else if (a == null || b == null) {
			return false;
		} else {
			return a.equals(b);
		}
	}
	
}
