package com.xk72.proxy.connect;

import com.xk72.net.ConnectionCache;

/**
 * The shared bandwidth of one direction of a proxy: bytes are booked one after another, so the
 * connections of the proxy share the rate between them.
 */
public final class ProxyCache implements ConnectionCache {

	private boolean enabled;
	private long nextFree;

	public final synchronized boolean isEnabled() {
		return enabled;
	}

	public final synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Books the bytes after the previous booking. At 1000 bytes/s from idle, 500 bytes end at
	 * now+500 ms and the next 500 at now+1000 ms. The 1000L keeps bytes*1000 from overflowing int.
	 * bytesPerSecond must be positive, since 0 throws ArithmeticException.
	 */
	public final synchronized long reserve(int bytes, int bytesPerSecond) {
		long now = System.currentTimeMillis();
		long start = Math.max(now, nextFree);
		nextFree = start + (bytes * 1000L) / bytesPerSecond;
		return nextFree;
	}
}
