package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a body sent in HTTP chunked transfer coding and gives the data without the chunk framing;
 * it ends after the last chunk and its trailer, leaving what follows on the stream beneath.
 */
public final class ChunkedInputStream extends FilterInputStream {

	/**
	 * Bytes left in the current chunk; 0 means the next read begins by parsing a size line.
	 */
	private long chunkRemaining;
	private boolean finished;

	public ChunkedInputStream(InputStream in) {
		super(in);
	}

	public int read() throws IOException {
		// Goes through the bulk read so all chunk accounting stays in one place.
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n == -1 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (finished) {
			return -1;
		}
		if (chunkRemaining == 0) {
			nextChunk();
			if (finished) {
				return -1;
			}
		}
		// Never reads past the chunk, so the framing after it stays on the stream.
		int n = in.read(b, off, (int) Math.min(len, chunkRemaining));
		if (n == -1) {
			throw new EOFException("Connection closed in the middle of a chunk");
		}
		chunkRemaining -= n;
		if (chunkRemaining == 0) {
			// Takes the CRLF after the chunk data at once, so the next read starts on a size line.
			readLine();
		}
		return n;
	}

	public int available() throws IOException {
		// Capped at the chunk so framing bytes are never counted; it is 0 before the first size
		// line is read.
		return finished ? 0 : (int) Math.min(in.available(), chunkRemaining);
	}

	/**
	 * The stream beneath stays open.
	 */
	public void close() {
	}

	private void nextChunk() throws IOException {
		String line = readLine();
		if (line == null) {
			throw new EOFException("Connection closed before the next chunk");
		}
		// Chunk extensions after ';' are ignored
		int semi = line.indexOf(';');
		String size = (semi == -1 ? line : line.substring(0, semi)).trim();
		try {
			// Sizes are hex, so "1a" means 26 bytes.
			chunkRemaining = Long.parseLong(size, 16);
		} catch (NumberFormatException e) {
			throw new IOException("Invalid chunk size: " + line);
		}
		if (chunkRemaining == 0) {
			// Skip any trailer fields up to the empty line
			String trailer;
			// A stream that ends inside the trailer also ends the body, without an error.
			while ((trailer = readLine()) != null && trailer.length() > 0) {
			}
			finished = true;
		}
	}

	private String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		// null only when the stream ends before any byte. A last line without '\n' is still
		// returned, and '\r' is dropped wherever it appears.
		int c = in.read();
		if (c == -1) {
			return null;
		}
		while (c != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
			c = in.read();
		}
		return line.toString();
	}
}
