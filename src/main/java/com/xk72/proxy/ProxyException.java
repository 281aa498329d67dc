package com.xk72.proxy;

/**
 * Raised when a proxied transaction cannot go on: a malformed request, a refused connection or a
 * listener that stops the exchange.
 */
public class ProxyException extends Exception {

	public ProxyException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, as Throwable does for a cause alone.
	 */
	public ProxyException(Throwable cause) {
		super(cause);
	}

	public ProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
