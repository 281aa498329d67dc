package com.xk72.throttle;

import com.xk72.net.ConnectionCache;
import com.xk72.proxy.ProxyConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A proxy connection whose streams are throttled: reads by the download bandwidth, writes by the
 * upload bandwidth. Without settings the streams are the plain ones.
 */
public class ThrottledSocket extends ProxyConnection {

	private InputStream input;
	private OutputStream output;

	/**
	 * upload paces the writes and download paces the reads; both streams share one throttler.
	 */
	public ThrottledSocket(InetAddress address, int port, Throttler throttler, ConnectionCache upload, ConnectionCache download) throws IOException {
		super(address, port);
		if (throttler != null) {
			// Wrapped once here, so every getInputStream or getOutputStream call returns the same
			// stream, and the latency state is kept with it.
			this.input = new ThrottledInputStream(super.getInputStream(), throttler, download);
			this.output = new ThrottledOutputStream(super.getOutputStream(), throttler, upload);
		} else {
			this.input = super.getInputStream();
			this.output = super.getOutputStream();
		}
	}

	public InputStream getInputStream() {
		return input;
	}

	public OutputStream getOutputStream() {
		return output;
	}
}
