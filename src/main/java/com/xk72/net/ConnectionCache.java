package com.xk72.net;

/**
 * The bandwidth of one direction, shared by every connection a proxy opens, so that together they
 * keep to the limit.
 */
public interface ConnectionCache {

	/**
	 * While not enabled, connections pass their bytes on at once.
	 */
	public boolean isEnabled();

	/**
	 * This applies to every connection that shares the cache.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Books the time to pass the given bytes on at the given rate, after whatever is booked
	 * already, and returns when they are through (System.currentTimeMillis time).
	 */
	public long reserve(int bytes, int bytesPerSecond);
}
