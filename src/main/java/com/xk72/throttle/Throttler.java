package com.xk72.throttle;

import com.xk72.net.Resolver;

/**
 * Throttle settings: bandwidth down and up in bytes per second (0 for no limit), the latency added
 * to each exchange in milliseconds, and the largest packet (MTU) in bytes.
 */
public class Throttler extends Resolver {

	private int bandwidthDown;
	private int bandwidthUp;
	private int latency;
	private int mtu;

	/**
	 * The values are stored as given; none is checked for range.
	 */
	public Throttler(int bandwidthDown, int bandwidthUp, int latency, int mtu) {
		this.bandwidthDown = bandwidthDown;
		this.bandwidthUp = bandwidthUp;
		this.latency = latency;
		this.mtu = mtu;
	}

	/**
	 * These settings, while enabled.
	 */
	public final Throttler getThrottler() {
		// Null when disabled; a null throttler gives a ThrottledSocket its plain streams.
		return isEnabled() ? this : null;
	}

	public final int getBandwidthDown() {
		return bandwidthDown;
	}

	public final int getBandwidthUp() {
		return bandwidthUp;
	}

	public final int getLatency() {
		return latency;
	}

	public final int getMtu() {
		return mtu;
	}
}
