package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a message body onto a connection that stays open after it: closing this stream only
 * flushes the connection.
 */
public final class ConnectionOutputStream extends FilterOutputStream {

	public ConnectionOutputStream(OutputStream out) {
		// Every byte goes to the connection as it is; only close behaves differently.
		super(out);
	}

	/**
	 * Passes the array on in one call; FilterOutputStream would otherwise write it one byte at a
	 * time.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	/**
	 * Never closes the connection, so later messages can still be written on it.
	 */
	public void close() throws IOException {
		out.flush();
	}
}
