package com.xk72.throttle;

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
		while ((wait = time - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new InterruptedIOException("Interrupted while throttling");
			}
		}
	}
}
