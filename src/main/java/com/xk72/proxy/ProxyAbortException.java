package com.xk72.proxy;

/**
 * Raised by a listener to abandon a transaction; the client gets no error page for it.
 */
public class ProxyAbortException extends ProxyException {

	/**
	 * Being a ProxyException, it can also be thrown from any stage that declares ProxyException.
	 */
	public ProxyAbortException(String message) {
		super(message);
	}
}
