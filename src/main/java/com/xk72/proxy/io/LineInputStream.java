package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that also reads text lines, as HTTP header blocks are read, and can push a line
 * back to be read again.
 */
public abstract class LineInputStream extends FilterInputStream {

	/**
	 * The wrapped stream supplies the bytes, and each subclass decides how lines are split and
	 * pushed back.
	 */
	protected LineInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Returns the next line without its CR LF or LF, or null at the end of the stream.
	 */
	public abstract String readLine() throws IOException;

	/**
	 * Pushes a line read by readLine back, so the next readLine returns it again.
	 */
	public abstract void unreadLine(String line) throws IOException;
}
