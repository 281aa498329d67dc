package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Gives a client connection whose streams have already been read from as a Socket, so TLS can be
 * started over it without losing the bytes that were read ahead.
 */
public final class SocketUpgrader {

	private Socket socket;

	public SocketUpgrader(InputStream in, OutputStream out) {
		// The socket is never bound to a real endpoint; all I/O goes through the given streams.
		this.socket = new StreamSocket(in, out);
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * A connected socket made of two streams.
	 */
	private static final class StreamSocket extends Socket {
		private InputStream in;
		private OutputStream out;
		private int soTimeout;
		private boolean closed;

		StreamSocket(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		public InputStream getInputStream() {
			return in;
		}

		public OutputStream getOutputStream() {
			return out;
		}

		/**
		 * Always true, since the streams are taken to belong to a connection that is already open.
		 */
		public boolean isConnected() {
			return true;
		}

		public boolean isClosed() {
			return closed;
		}

		public int getSoTimeout() {
			return soTimeout;
		}

		/**
		 * The timeout is only stored and returned; it has no effect on reads from the streams.
		 */
		public void setSoTimeout(int timeout) {
			soTimeout = timeout;
		}

		public synchronized void close() throws IOException {
			if (!closed) {
				closed = true;
				// closed is set first, so a second close does nothing. The input is closed even
				// when closing the output throws.
				try {
					out.close();
				} finally {
					in.close();
				}
			}
		}
	}
}
