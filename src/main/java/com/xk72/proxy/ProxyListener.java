package com.xk72.proxy;

import java.util.EventListener;

/**
 * Told of each stage of every transaction a proxy handles, in the order the stages happen. The
 * request stages may change the event before the request is sent on; the thrown exceptions stop
 * the transaction.
 */
public interface ProxyListener extends EventListener {

	public void transactionConnect(ProxyEvent e);

	public void receivedRequestAddress(ProxyEvent e) throws ProxyException;

	public void receivedRequestURL(ProxyEvent e) throws ProxyException;

	/**
	 * Only this stage is limited to ProxyAbortException; implementations cannot throw a broader
	 * ProxyException here.
	 */
	public void receivedRequestHeader(ProxyEvent e) throws ProxyAbortException;

	/**
	 * Throws no checked exception, so a listener cannot stop the transaction from a body stage.
	 */
	public void receivingRequestBody(ProxyEvent e);

	public void receivedRequest(ProxyEvent e) throws ProxyException;

	public void receivedResponseHeader(ProxyEvent e);

	public void receivingResponseBody(ProxyEvent e);

	public void receivedResponse(ProxyEvent e) throws ProxyException;

	public void transactionComplete(ProxyEvent e);

	public void transactionException(ProxyEvent e);

	public void cancelTransaction(ProxyEvent e);
}
