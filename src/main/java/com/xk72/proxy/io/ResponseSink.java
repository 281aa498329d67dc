package com.xk72.proxy.io;

import java.io.OutputStream;

/**
 * Takes the response of a request that no client waits for and drops it.
 */
public final class ResponseSink extends OutputStream {

	/**
	 * Every byte is dropped; nothing is kept or counted.
	 */
	public void write(int b) {
	}

	public void write(byte[] b, int off, int len) {
	}
}
