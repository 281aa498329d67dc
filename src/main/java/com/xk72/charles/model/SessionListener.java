package com.xk72.charles.model;

import com.xk72.proxy.ProxyListener;

/**
 * A proxy listener that records the transactions it sees into a Session.
 */
public interface SessionListener extends ProxyListener {
}
