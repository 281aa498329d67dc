package com.xk72.net;

import com.xk72.throttle.Throttler;

/**
 * Finds the throttle settings that apply to a connection. A resolver that has no settings of its
 * own passes the question on to its fallback while it is enabled.
 */
public class Resolver {

	private boolean enabled = true;
	private Resolver fallback;

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setFallback(Resolver fallback) {
		this.fallback = fallback;
	}

	/**
	 * The settings to throttle with, or null for none.
	 */
	public Throttler getThrottler() {
		// A disabled resolver answers null even when it has a fallback, which switches off the
		// chain behind it. No fallback also means no throttling.
		if (!enabled || fallback == null) {
			return null;
		}
		return fallback.getThrottler();
	}
}
