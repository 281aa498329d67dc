/*
 * Sends any request whose host is "local.charles" to the address DnsResolver.resolve(null)
 * returns, and gives this listener the lowest possible order value.
 */
package com.xk72.charles.local;

import com.xk72.proxy.OrderedProxyListener;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.dns.DnsResolver;

import java.net.UnknownHostException;

public final class LocalCharlesListener extends ProxyAdapter implements OrderedProxyListener {
  public final void receivedRequestURL(ProxyEvent event) {
    if (event.getHost() != null && event.getHost().equals("local.charles")) {
      try {
        // If resolution throws UnknownHostException, the event keeps the remote address it already
        // had.
        event.setRemoteAddress(DnsResolver.resolve(null));
      } catch (UnknownHostException ex) {
      }
    }
  }

  public final int getOrder() {
    return Integer.MIN_VALUE;
  }
}
