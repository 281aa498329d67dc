package com.xk72.proxy;

/**
 * A listener that says where it goes in a ProxyListenerChain: lower orders are told first.
 */
public interface OrderedProxyListener extends ProxyListener {

	/**
	 * Listeners without an order count as 0, so negative orders run before them.
	 */
	public int getOrder();
}
