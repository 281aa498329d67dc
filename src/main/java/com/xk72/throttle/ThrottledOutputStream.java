package com.xk72.throttle;

import com.xk72.net.ConnectionCache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Slows what is written to a connection to the upload bandwidth, in packets of at most the MTU,
 * and holds back the first bytes of each exchange by the latency. Throttles only while the shared
 * bandwidth is enabled.
 */
public final class ThrottledOutputStream extends FilterOutputStream {

	private Throttler throttler;
	private ConnectionCache bandwidth;
	private boolean newExchange = true;

	public ThrottledOutputStream(OutputStream out, Throttler throttler, ConnectionCache bandwidth) {
		super(out);
		this.throttler = throttler;
		this.bandwidth = bandwidth;
	}

	public void write(int b) throws IOException {
		// A single byte is paced like any block.
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (!bandwidth.isEnabled()) {
			out.write(b, off, len);
			return;
		}
		// An MTU of 0 or less sends the whole write as one packet.
		int packet = throttler.getMtu() > 0 ? throttler.getMtu() : len;
		while (len > 0) {
			// For example, 4000 bytes with MTU 1500 go out as 1500, 1500 and 1000 bytes.
			int n = Math.min(packet, len);
			// Only the first packet of an exchange carries the latency.
			long latency = newExchange ? throttler.getLatency() : 0;
			newExchange = false;
			// Each packet is paced before it is written, so the wait comes ahead of the bytes.
			Throttle.pace(bandwidth, n, throttler.getBandwidthUp(), latency);
			out.write(b, off, n);
			off += n;
			len -= n;
		}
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
