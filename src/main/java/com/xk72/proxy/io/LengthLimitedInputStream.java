package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a body of known length and then ends, leaving what follows it on the stream beneath.
 */
public final class LengthLimitedInputStream extends FilterInputStream {

	private long remaining;

	public LengthLimitedInputStream(InputStream in, long length) {
		super(in);
		// A length of 0 or less gives an empty body, and every read returns -1 at once.
		this.remaining = length;
	}

	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int b = in.read();
		if (b != -1) {
			remaining--;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		// Never asks for more than the body has left, so the bytes of the next message stay on the
		// stream beneath.
		int n = in.read(b, off, (int) Math.min(len, remaining));
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}

	public int available() throws IOException {
		// The result is never more than in.available(), so the cast cannot overflow.
		return (int) Math.min(in.available(), remaining);
	}

	/**
	 * The rest of the body stays unread; the stream beneath stays open.
	 */
	public void close() {
	}
}
