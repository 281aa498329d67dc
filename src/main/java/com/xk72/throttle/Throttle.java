package com.xk72.throttle;

import com.xk72.net.ConnectionCache;

import java.io.InterruptedIOException;

/**
 * Waiting shared by the throttled streams.
 */
final class Throttle {

	/**
	 * Sleeps until the given System.currentTimeMillis time; an interrupt ends the transfer.
	 */
	static void sleepUntil(long time) throws InterruptedIOException {
		long wait;
		// Loops because sleep may wake early; a time already past returns at once.
		while ((wait = time - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				// The interrupt becomes an I/O error, so the stream's caller stops the transfer.
				throw new InterruptedIOException("Interrupted while throttling");
			}
		}
	}

	/**
	 * Waits before bytes pass: for the latency, and until the shared bandwidth has room for them at
	 * bytesPerSecond (no limit when 0 or less).
	 */
	static void pace(ConnectionCache bandwidth, int bytes, int bytesPerSecond, long latency) throws InterruptedIOException {
		long until = System.currentTimeMillis() + latency;
		if (bytesPerSecond > 0) {
			// The later of the two times wins. For example, a latency of 100 ms with room in 40 ms
			// waits 100 ms.
			until = Math.max(until, bandwidth.reserve(bytes, bytesPerSecond));
		}
		sleepUntil(until);
	}
}
