package com.xk72.proxy;

/**
 * A ProxyListener that ignores every stage, for listeners that want only a few of them.
 */
public class ProxyAdapter implements ProxyListener {

	public void transactionConnect(ProxyEvent e) {
	}

	/**
	 * An override may drop this throws clause, but callers through ProxyListener still have to
	 * handle ProxyException.
	 */
	public void receivedRequestAddress(ProxyEvent e) throws ProxyException {
	}

	public void receivedRequestURL(ProxyEvent e) throws ProxyException {
	}

	/**
	 * The header stage allows only ProxyAbortException, so an override here cannot throw a general
	 * ProxyException.
	 */
	public void receivedRequestHeader(ProxyEvent e) throws ProxyAbortException {
	}

	public void receivingRequestBody(ProxyEvent e) {
	}

	public void receivedRequest(ProxyEvent e) throws ProxyException {
	}

	public void receivedResponseHeader(ProxyEvent e) {
	}

	public void receivingResponseBody(ProxyEvent e) {
	}

	public void receivedResponse(ProxyEvent e) throws ProxyException {
	}

	public void transactionComplete(ProxyEvent e) {
	}

	public void transactionException(ProxyEvent e) {
	}

	public void cancelTransaction(ProxyEvent e) {
	}
}
