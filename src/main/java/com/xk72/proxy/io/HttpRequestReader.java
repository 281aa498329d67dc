package com.xk72.proxy.io;

import java.io.IOException;

/**
 * Reads one header block from a ProxyInputStream and counts its bytes and the time its first byte
 * arrived, which the event records as the header size and start or response time.
 */
public final class HttpRequestReader extends LineInputStream {

	private ProxyInputStream input;
	private long byteCount;
	private long startTime;

	public HttpRequestReader(ProxyInputStream in) {
		super(in);
		this.input = in;
	}

	public String readLine() throws IOException {
		String line = input.readLine();
		if (line != null) {
			// Only the first line of a block sets the time, until resetStartTime clears it for the
			// next block.
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			// The terminator is counted as CR LF, as clients send it
			byteCount += line.length() + 2;
		}
		return line;
	}

	public void unreadLine(String line) throws IOException {
		input.unreadLine(line);
		// Takes back what readLine added, so a line that is peeked at and pushed back is counted
		// once.
		byteCount -= line.length() + 2;
	}

	/**
	 * When the first line of the block arrived, or 0 before it has.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void resetStartTime() {
		startTime = 0;
	}

	public long getByteCount() {
		return byteCount;
	}

	public void resetByteCount() {
		byteCount = 0;
	}
}
