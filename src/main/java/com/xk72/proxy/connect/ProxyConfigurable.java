package com.xk72.proxy.connect;

import com.xk72.net.Resolver;

import java.io.IOException;

/**
 * A running proxy server whose throttling can be set and switched on and off while it runs.
 */
public interface ProxyConfigurable {

	/**
	 * Switches throttling on or off.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * The throttle settings applied to the connections this server opens.
	 */
	public void setResolver(Resolver resolver);

	public void stop() throws IOException;
}
