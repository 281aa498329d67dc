package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a body in the "compress" content coding, the LZW format of the Unix compress tool.
 */
public final class CompressInputStream extends FilterInputStream {

	private static final int INIT_BITS = 9;
	private static final int CLEAR = 256;

	private int maxBits;
	private boolean blockMode;
	private int[] prefix;
	private byte[] suffix;
	private byte[] stack;
	private int stackTop;
	private int nextCode;
	private int bits;
	private int oldCode = -1;
	private byte firstByte;
	private int bitBuffer;
	private int bitCount;
	private int codesInGroup;
	private boolean started;
	private boolean eof;

	public CompressInputStream(InputStream in) {
		super(in);
	}

	private void start() throws IOException {
		started = true;
		// The stream must open with the two compress magic bytes.
		if (in.read() != 0x1f || in.read() != 0x9d) {
			throw new IOException("Not in compress format");
		}
		int flags = in.read();
		if (flags == -1) {
			throw new EOFException();
		}
		// The low five bits give the largest code width. The top bit sets block mode, which
		// reserves code 256 to clear the table.
		maxBits = flags & 0x1f;
		blockMode = (flags & 0x80) != 0;
		if (maxBits < INIT_BITS || maxBits > 16) {
			throw new IOException("Unsupported compress code size: " + maxBits);
		}
		// Sized for every code of the largest width, for example 65536 entries at 16 bits. A
		// decoded string is never longer than the table, so the stack fits.
		prefix = new int[1 << maxBits];
		suffix = new byte[1 << maxBits];
		stack = new byte[1 << maxBits];
		// Codes 0 to 255 stand for single bytes and are never replaced.
		for (int i = 0; i < 256; i++) {
			suffix[i] = (byte) i;
		}
		resetTable();
	}

	private void resetTable() {
		bits = INIT_BITS;
		// In block mode 256 is CLEAR, so new entries begin at 257.
		nextCode = blockMode ? CLEAR + 1 : CLEAR;
		oldCode = -1;
	}

	/**
	 * Codes come in groups of eight of the same width; a change of width skips the rest of the
	 * group, as the compress tool writes them.
	 */
	private int readCode() throws IOException {
		while (bitCount < bits) {
			int b = in.read();
			if (b == -1) {
				return -1;
			}
			// Bits are taken low first; each new byte goes above the bits still held.
			bitBuffer |= b << bitCount;
			bitCount += 8;
		}
		int code = bitBuffer & ((1 << bits) - 1);
		bitBuffer >>>= bits;
		bitCount -= bits;
		// Counts codes in the current group of eight so skipGroup knows how many remain.
		codesInGroup = (codesInGroup + 1) % 8;
		return code;
	}

	private void skipGroup() throws IOException {
		while (codesInGroup != 0) {
			// An end of input while skipping just stops; the next readCode reports it.
			if (readCode() == -1) {
				break;
			}
		}
		// A full group of eight codes fills whole bytes, so this drops only padding.
		bitBuffer = 0;
		bitCount = 0;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n == -1 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (!started) {
			start();
		}
		int n = 0;
		while (n < len) {
			if (stackTop > 0) {
				// The stack holds a string backwards, so popping gives its bytes in order.
				b[off + n++] = stack[--stackTop];
				continue;
			}
			if (eof || !decodeNext()) {
				eof = true;
				break;
			}
		}
		// -1 only when nothing at all was read; a short count comes before the end.
		return n == 0 && len > 0 ? -1 : n;
	}

	private boolean decodeNext() throws IOException {
		int code = readCode();
		if (code == -1) {
			return false;
		}
		if (blockMode && code == CLEAR) {
			skipGroup();
			resetTable();
			return true;
		}
		// The first code after the start or a clear is a single byte and adds no entry.
		if (oldCode == -1) {
			firstByte = (byte) code;
			stack[stackTop++] = firstByte;
			oldCode = code;
			return true;
		}
		int inCode = code;
		// A code equal to nextCode is the entry being made now: the previous string plus its own
		// first byte. Anything higher cannot be decoded.
		if (code >= nextCode) {
			if (code > nextCode) {
				throw new IOException("Corrupt compress data");
			}
			stack[stackTop++] = firstByte;
			code = oldCode;
		}
		while (code >= 256) {
			stack[stackTop++] = suffix[code];
			code = prefix[code];
		}
		firstByte = suffix[code];
		stack[stackTop++] = firstByte;
		// Once the table is full, no entries are added and the width stays at maxBits.
		if (nextCode < (1 << maxBits)) {
			prefix[nextCode] = oldCode;
			suffix[nextCode] = firstByte;
			nextCode++;
			// The width grows when the next code no longer fits. At nextCode 512 with 9 bits, the
			// rest of the group is skipped and 10-bit codes follow.
			if (nextCode >= (1 << bits) && bits < maxBits) {
				skipGroup();
				bits++;
			}
		}
		// The code as read, not the previous code that stood in for it when it equalled nextCode.
		oldCode = inCode;
		return true;
	}
}
