package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one direction of a tunnel on its own thread until the input ends or fails. Waiters on the
 * relay are notified when it stops. The copying starts at the first isRunning(), when the relay,
 * subclass fields included, is fully made.
 */
public class StreamRelay implements Runnable {

	private static final int BUFFER_SIZE = 8192;

	private InputStream in;
	private OutputStream out;
	private volatile boolean running = true;
	private IOException exception;
	private Thread thread;

	public StreamRelay(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		int total = 0;
		try {
			int n;
			// read blocks until bytes arrive; the loop ends only at the end of the input or on an
			// IOException.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				// Sends on at once, as the other side may wait for these bytes before it answers
				out.flush();
				total += n;
				onTransfer(buffer, n, total);
			}
		} catch (IOException e) {
			// A failed write lands here as well and stops the relay.
			exception = e;
		} finally {
			// running is cleared and waiters are notified under the lock, so a thread waiting on
			// the relay cannot miss the stop.
			synchronized (this) {
				running = false;
				notifyAll();
			}
		}
	}

	/**
	 * Called after each block is passed on, with the running total of bytes.
	 */
	protected void onTransfer(byte[] b, int len, int total) {
	}

	public final boolean isRunning() {
		synchronized (this) {
			if (thread == null) {
				thread = new Thread(this, getClass().getName());
				// A daemon thread, so a relay blocked in read does not keep the JVM alive.
				thread.setDaemon(true);
				thread.start();
			}
		}
		// Read outside the lock; running is volatile, so the stop is seen at once.
		return running;
	}

	/**
	 * The error that stopped the relay, or null when the input simply ended.
	 */
	public final IOException getException() {
		// Set before running turns false, so once isRunning() returns false this value no longer
		// changes.
		return exception;
	}
}
