package com.xk72.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small stream routines.
 */
public final class StreamUtils {

	/**
	 * Copies everything up to the end of the input; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read blocks until data arrives or the input ends, so this returns only once the input is
		// closed.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Fills the array, or fails with EOFException when the input ends first.
	 */
	public static void readFully(InputStream in, byte[] b) throws IOException {
		int off = 0;
		while (off < b.length) {
			// A short read is normal, so the loop runs until the array is full. An empty array
			// returns at once without reading.
			int n = in.read(b, off, b.length - off);
			if (n == -1) {
				throw new EOFException();
			}
			off += n;
		}
	}
}
