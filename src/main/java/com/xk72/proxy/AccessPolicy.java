package com.xk72.proxy;

import java.net.InetAddress;

/**
 * Decides which client addresses a proxy serves.
 */
public interface AccessPolicy {

	/**
	 * Called with the client's address; false means the proxy does not serve it.
	 */
	public boolean isAddressAllowed(InetAddress address);
}
