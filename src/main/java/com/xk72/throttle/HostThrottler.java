package com.xk72.throttle;

import com.xk72.charles.lib.ClonablePattern;

/**
 * Throttle settings for the hosts that match a location pattern.
 */
public final class HostThrottler extends Throttler implements ClonablePattern {

	private String pattern;

	public HostThrottler(String pattern, int bandwidthDown, int bandwidthUp, int latency, int mtu) {
		super(bandwidthDown, bandwidthUp, latency, mtu);
		this.pattern = pattern;
	}

	public final String getPattern() {
		return pattern;
	}

	public final ClonablePattern clone() {
		// Copies the enabled flag too, since the constructor does not take it.
		HostThrottler copy = new HostThrottler(pattern, getBandwidthDown(), getBandwidthUp(), getLatency(), getMtu());
		copy.setEnabled(isEnabled());
		return copy;
	}
}
