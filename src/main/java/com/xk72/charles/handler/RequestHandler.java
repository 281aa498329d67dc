package com.xk72.charles.handler;

import com.xk72.proxy.ProxyAdapter;

/**
 * The place at the end of the proxy manager's listener chain for request stages; it sees each event
 * after the router and the tools, and leaves the event as they left it.
 */
public class RequestHandler extends ProxyAdapter {
}
