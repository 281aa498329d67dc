package com.xk72.charles.gui.frames;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Output stream that collects bytes into lines and writes each finished line to a log panel, where
 * it gets its timestamp. A '\r' before the '\n' is dropped.
 */
final class LogPaneSink extends OutputStream {
	private final LogFrame frame;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	LogPaneSink(LogFrame frame) {
		this.frame = frame;
	}

	/**
	 * The method is synchronized so that bytes written from several threads are not mixed in one
	 * buffer. Whole lines are turned into text with the platform charset.
	 */
	public synchronized void write(int b) {
		if (b == '\n') {
			String text = line.toString();
			if (text.endsWith("\r")) {
				text = text.substring(0, text.length() - 1);
			}
			line.reset();
			frame.println(text);
		} else {
			// Text after the last '\n' stays in the buffer and is not shown until a '\n' follows.
			line.write(b);
		}
	}
}
