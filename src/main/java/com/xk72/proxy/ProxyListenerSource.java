package com.xk72.proxy;

/**
 * A set of listeners that a proxy can be given as one listener, and to which listeners can be added
 * while it runs.
 */
public interface ProxyListenerSource extends ProxyListener {
}
