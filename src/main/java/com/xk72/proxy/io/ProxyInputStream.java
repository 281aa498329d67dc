package com.xk72.proxy.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The stream a proxy reads a connection through: bytes and header lines from one source, with
 * room to push bytes back after peeking at them.
 */
public class ProxyInputStream extends LineInputStream {

	/**
	 * Works as a stack, where the byte pushed last is read first. It starts at 64 bytes and
	 * doubles when full.
	 */
	private byte[] pushback = new byte[64];
	private int pushed;

	public ProxyInputStream(InputStream in) {
		super(in);
	}

	public int read() throws IOException {
		if (pushed > 0) {
			// The & 0xff gives 0 to 255, so a pushed 0xff byte is not taken for the end of the
			// stream (-1).
			return pushback[--pushed] & 0xff;
		}
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// A read of 0 bytes touches neither the pushback nor the stream beneath.
		if (len == 0) {
			return 0;
		}
		// Returns only pushed-back bytes, even if there are fewer than len, without waiting on the
		// stream beneath; callers must loop for more.
		if (pushed > 0) {
			int n = 0;
			while (n < len && pushed > 0) {
				b[off + n++] = pushback[--pushed];
			}
			return n;
		}
		return in.read(b, off, len);
	}

	public int available() throws IOException {
		return pushed + in.available();
	}

	/**
	 * Pushes one byte back; it is the next byte read.
	 */
	public final void unread(int b) {
		if (pushed == pushback.length) {
			byte[] grown = new byte[pushback.length * 2];
			System.arraycopy(pushback, 0, grown, 0, pushed);
			pushback = grown;
		}
		pushback[pushed++] = (byte) b;
	}

	private void unread(byte[] b) {
		// Pushed in reverse, so the first byte of b is read first.
		for (int i = b.length - 1; i >= 0; i--) {
			unread(b[i]);
		}
	}

	/**
	 * True when bytes have already arrived that nobody has read, for instance the start of a TLS
	 * handshake sent straight after a CONNECT.
	 */
	public final boolean hasBufferedData() throws IOException {
		return available() > 0;
	}

	public String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream(128);
		int c = read();
		// The end of the stream before any byte gives null; a last line without an LF is still
		// returned.
		if (c == -1) {
			return null;
		}
		while (c != -1 && c != '\n') {
			line.write(c);
			c = read();
		}
		byte[] bytes = line.toByteArray();
		int len = bytes.length;
		// Only a CR directly before the LF is dropped, so CR LF and a bare LF both end a line.
		if (len > 0 && bytes[len - 1] == '\r') {
			len--;
		}
		// ISO-8859-1 maps each byte to one char, so the line length counts bytes and unreadLine
		// restores the same bytes.
		return new String(bytes, 0, len, "ISO-8859-1");
	}

	public void unreadLine(String line) {
		// The LF is pushed first so that it comes out last, after the line. A pushed-back line
		// ends in LF alone, whatever ended it before.
		unread('\n');
		unread(toBytes(line));
	}

	/**
	 * The line without trailing spaces, CR or LF.
	 */
	public static String trimLine(String line) {
		int end = line.length();
		// Every char up to and including a space counts as trailing, tabs and other control
		// characters included.
		while (end > 0 && line.charAt(end - 1) <= ' ') {
			end--;
		}
		return line.substring(0, end);
	}

	/**
	 * The bytes of header text, one byte per character as HTTP headers are sent.
	 */
	public static byte[] toBytes(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	public static String asString(byte[] b) {
		try {
			return new String(b, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}
}
