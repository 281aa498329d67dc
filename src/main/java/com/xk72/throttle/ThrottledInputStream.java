package com.xk72.throttle;

import com.xk72.net.ConnectionCache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Slows what is read from a connection to the download bandwidth, in packets of at most the MTU,
 * and holds back the first bytes of each exchange by the latency. Throttles only while the shared
 * bandwidth is enabled.
 */
public final class ThrottledInputStream extends FilterInputStream {

	private Throttler throttler;
	private ConnectionCache bandwidth;
	private boolean newExchange = true;

	public ThrottledInputStream(InputStream in, Throttler throttler, ConnectionCache bandwidth) {
		super(in);
		this.throttler = throttler;
		this.bandwidth = bandwidth;
	}

	public int read() throws IOException {
		// A single-byte read goes through the same pacing as a block.
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n == -1 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (!bandwidth.isEnabled()) {
			return in.read(b, off, len);
		}
		// An MTU of 0 or less means there is no packet limit. Otherwise, len 8192 with MTU 1500
		// reads at most 1500 bytes.
		if (throttler.getMtu() > 0 && len > throttler.getMtu()) {
			len = throttler.getMtu();
		}
		int n = in.read(b, off, len);
		// Pacing comes after the read and covers only the bytes that actually arrived; nothing is
		// paced at the end of the stream.
		if (n > 0) {
			// Only the first block of an exchange waits for the latency.
			long latency = newExchange ? throttler.getLatency() : 0;
			newExchange = false;
			Throttle.pace(bandwidth, n, throttler.getBandwidthDown(), latency);
		}
		return n;
	}

	/**
	 * Marks the end of an exchange, so the next one is held back by the latency again.
	 */
	public void flushThrottle() {
		newExchange = true;
	}

	/**
	 * Forgets the latency still owed.
	 */
	public void resetThrottle() {
		newExchange = false;
	}
}
