package com.xk72.proxy.http;

import java.io.IOException;

/**
 * What can go wrong while opening a tunnel to a remote host through an external proxy.
 */
public final class ConnectRemoteConnection {

	/**
	 * The external proxy refused the CONNECT; the buffer holds its whole reply, to be passed on to
	 * the client as it is.
	 */
	public static final class ExternalProxyNegotiationException extends IOException {
		private byte[] buffer;

		/**
		 * Keeps the array itself; getBuffer returns that same array, not a copy.
		 */
		public ExternalProxyNegotiationException(byte[] buffer) {
			super("External proxy refused the CONNECT request");
			this.buffer = buffer;
		}

		public byte[] getBuffer() {
			return buffer;
		}
	}
}
