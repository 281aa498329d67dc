package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a body in HTTP chunked transfer coding; closing it writes the last chunk and closes the
 * stream beneath.
 */
public final class ChunkedOutputStream extends FilterOutputStream {

	private static final byte[] CRLF = { '\r', '\n' };
	private boolean closed;

	public ChunkedOutputStream(OutputStream out) {
		super(out);
	}

	public void write(int b) throws IOException {
		// A single byte becomes a whole chunk: "1", CRLF, the byte, CRLF.
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		// A chunk of size 0 would end the body, so empty writes send nothing
		if (len == 0) {
			return;
		}
		// Each write becomes one chunk: 26 bytes give "1a", CRLF, the data, CRLF.
		out.write(ProxyInputStream.toBytes(Integer.toHexString(len)));
		out.write(CRLF);
		out.write(b, off, len);
		out.write(CRLF);
	}

	/**
	 * Only the first close writes the last chunk "0" and the empty trailer line; later calls do
	 * nothing.
	 */
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			out.write('0');
			out.write(CRLF);
			out.write(CRLF);
			out.close();
		}
	}
}
