package com.xk72.proxy;

/**
 * Something that handles transactions and tells its listeners of each stage; the fire methods set
 * the event's status and notify the listeners.
 */
public interface ProxyEventSource {

	public void addListener(ProxyListener listener);

	public void fireConnect(ProxyEvent e);

	public void fireRequestAddress(ProxyEvent e) throws ProxyException;

	public void fireRequestURL(ProxyEvent e) throws ProxyException;

	/**
	 * Declares only ProxyAbortException, the one exception the listeners' header stage may throw.
	 */
	public void fireRequestHeader(ProxyEvent e) throws ProxyAbortException;

	public void fireRequestBody(ProxyEvent e) throws ProxyException;

	public void fireRequest(ProxyEvent e) throws ProxyException;

	public void fireResponseHeader(ProxyEvent e);

	public void fireResponseBody(ProxyEvent e) throws ProxyException;

	public void fireResponse(ProxyEvent e) throws ProxyException;

	/**
	 * The closing stages throw nothing, so they can be fired while a failed transaction is wound
	 * up.
	 */
	public void fireTransactionComplete(ProxyEvent e);

	public void fireTransactionException(ProxyEvent e);
}
