package com.xk72.proxy;

import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.ProxyInputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The header fields of an HTTP request or response, read from and written to a connection in the
 * "Name: value" form ended by an empty line.
 */
public class HttpMessage extends Fields implements Cloneable {

	protected static final byte[] LINE_TERMINATOR = { '\r', '\n' };

	/**
	 * Reads fields up to the empty line that ends the block. Lines that start with a space or tab
	 * continue the previous field. Returns true once the block has been read.
	 */
	public boolean read(LineInputStream in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				return true;
			}
			// "X: a" followed by "  b" gives X the value "a b". An indented line before any field
			// is read as a field.
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !fieldValues.isEmpty()) {
				int last = fieldValues.size() - 1;
				fieldValues.set(last, fieldValues.get(last) + " " + line.trim());
				continue;
			}
			int colon = line.indexOf(':');
			// A line with no colon becomes a field of that name with an empty value.
			if (colon == -1) {
				addField(line.trim(), "");
			} else {
				addField(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		// The stream ended before the empty line. The fields read so far are kept.
		return false;
	}

	/**
	 * Writes the block and flushes what it wrote through to the given stream.
	 */
	public void write(OutputStream out) throws IOException {
		BufferedOutputStream buffered = new BufferedOutputStream(out);
		// The protected overload is chosen by static type, so subclasses override that one to
		// change the output.
		write(buffered);
		buffered.flush();
	}

	protected void write(BufferedOutputStream out) throws IOException {
		for (int i = 0; i < fieldNames.size(); i++) {
			out.write(ProxyInputStream.toBytes((String) fieldNames.get(i)));
			out.write(':');
			// Always written as "Name: value", whatever spacing the line had when it was read.
			out.write(' ');
			out.write(ProxyInputStream.toBytes((String) fieldValues.get(i)));
			out.write(LINE_TERMINATOR);
		}
		out.write(LINE_TERMINATOR);
	}

	/**
	 * Appends every field of the other message after the fields of this one.
	 */
	public void concat(HttpMessage other) {
		// Names present in both messages stay as duplicates; they are not merged.
		fieldNames.addAll(other.fieldNames);
		fieldValues.addAll(other.fieldValues);
	}

	public Object clone() {
		HttpMessage copy = new HttpMessage();
		// New lists, so adding or removing fields on the copy leaves this message unchanged.
		copy.fieldNames = new ArrayList(fieldNames);
		copy.fieldValues = new ArrayList(fieldValues);
		return copy;
	}

	/**
	 * The block as it is sent, with CR LF line endings.
	 */
	public String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(out);
		} catch (IOException e) {
			// cannot happen writing to memory
		}
		return ProxyInputStream.asString(out.toByteArray());
	}
}
