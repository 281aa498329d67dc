/*
 * When a boolean property changes, its new value becomes the SOCKS server's transparent HTTP
 * proxying switch; ProxyManager registers this listener for enableSOCKSTransparentHTTPProxying.
 */
package com.xk72.charles;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SocksEnabledListener implements PropertyChangeListener {

  private SOCKSProxyServer server;
  private ProxyManager owner;

  SocksEnabledListener(ProxyManager owner, SOCKSProxyServer server) {
    this.server = server;
  }

  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    // The new value must be a non-null Boolean; otherwise the cast or the unboxing throws.
    this.server.setTransparentHTTPProxying(((Boolean)propertyChangeEvent.getNewValue()).booleanValue());
  }
}
