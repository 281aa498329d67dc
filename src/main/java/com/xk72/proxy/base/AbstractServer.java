package com.xk72.proxy.base;

/**
 * A server that runs on its own thread once bound to a local port.
 */
public abstract class AbstractServer {

	public abstract boolean isRunning();

	/**
	 * The bound port, or -1 while not bound.
	 */
	public abstract int getLocalPort();

	public abstract void stop();
}
