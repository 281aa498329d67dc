package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it.
 */
public final class CountingInputStream extends FilterInputStream {

	private long count;

	public CountingInputStream(InputStream in) {
		super(in);
	}

	public int read() throws IOException {
		int b = in.read();
		if (b != -1) {
			count++;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// The count is left as it is on -1 at the end of the stream and on a read of 0 bytes.
		int n = in.read(b, off, len);
		if (n > 0) {
			count += n;
		}
		return n;
	}

	public long count() {
		return count;
	}
}
