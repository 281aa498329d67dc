package com.xk72.proxy.http;

import java.io.IOException;

/**
 * The server closed the connection before the exchange was done, typically a kept-alive
 * connection it had already given up.
 */
public final class RemoteServerClosedConnectionException extends IOException {

	/**
	 * Being an IOException, it is also taken by plain I/O catch blocks, so catch it first to tell
	 * it apart.
	 */
	public RemoteServerClosedConnectionException(String message) {
		super(message);
	}
}
