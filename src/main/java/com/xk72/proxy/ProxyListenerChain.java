package com.xk72.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each stage on to its listeners in turn. Listeners that give an order run by that order,
 * the others count as order 0; equal orders keep the order they were added in. An exception from a
 * listener stops the stage for the listeners after it.
 */
public final class ProxyListenerChain implements ProxyListenerSource {

	/**
	 * Replaced, never changed, so a stage in progress keeps the list it started with.
	 */
	private volatile List listeners = new ArrayList();

	/**
	 * Copy-on-write under the lock, so readers never lock. The walk back from the end passes only
	 * listeners of a higher order, which puts the new one after every listener of equal or lower
	 * order. Example: orders [0, 5, 5, 10] and a new 5 go in at index 3, before the 10.
	 */
	public final synchronized void addListener(ProxyListener listener) {
		List copy = new ArrayList(listeners);
		int order = orderOf(listener);
		int i = copy.size();
		while (i > 0 && orderOf((ProxyListener) copy.get(i - 1)) > order) {
			i--;
		}
		copy.add(i, listener);
		listeners = copy;
	}

	public final synchronized void removeListener(ProxyListener listener) {
		List copy = new ArrayList(listeners);
		// Removes only the first equal entry, so a listener added twice stays in once; an unknown
		// listener leaves the list as it was.
		copy.remove(listener);
		listeners = copy;
	}

	private static int orderOf(ProxyListener listener) {
		// Asked again on every add, so the order must not change while the listener is in the
		// chain or the list stops being sorted.
		return listener instanceof OrderedProxyListener ? ((OrderedProxyListener) listener).getOrder() : 0;
	}

	public final void transactionConnect(ProxyEvent e) {
		// The volatile field is read once, so the loop runs over one snapshot even while listeners
		// are added or removed.
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).transactionConnect(e);
		}
	}

	public final void receivedRequestAddress(ProxyEvent e) throws ProxyException {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivedRequestAddress(e);
		}
	}

	public final void receivedRequestURL(ProxyEvent e) throws ProxyException {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivedRequestURL(e);
		}
	}

	public final void receivedRequestHeader(ProxyEvent e) throws ProxyAbortException {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivedRequestHeader(e);
		}
	}

	public final void receivingRequestBody(ProxyEvent e) {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivingRequestBody(e);
		}
	}

	public final void receivedRequest(ProxyEvent e) throws ProxyException {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivedRequest(e);
		}
	}

	public final void receivedResponseHeader(ProxyEvent e) {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivedResponseHeader(e);
		}
	}

	public final void receivingResponseBody(ProxyEvent e) {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivingResponseBody(e);
		}
	}

	public final void receivedResponse(ProxyEvent e) throws ProxyException {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).receivedResponse(e);
		}
	}

	public final void transactionComplete(ProxyEvent e) {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).transactionComplete(e);
		}
	}

	public final void transactionException(ProxyEvent e) {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).transactionException(e);
		}
	}

	public final void cancelTransaction(ProxyEvent e) {
		List l = listeners;
		for (int i = 0; i < l.size(); i++) {
			((ProxyListener) l.get(i)).cancelTransaction(e);
		}
	}
}
