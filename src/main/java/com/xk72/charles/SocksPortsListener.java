/*
 * When a property changes, its new port array becomes the SOCKS server's transparent HTTP proxy
 * ports; ProxyManager registers this listener for socksTransparentHTTPProxyPorts.
 */
package com.xk72.charles;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SocksPortsListener implements PropertyChangeListener {

  private SOCKSProxyServer server;
  private ProxyManager owner;

  SocksPortsListener(ProxyManager owner, SOCKSProxyServer server) {
    this.server = server;
  }

  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    // The new value must be an int[]; otherwise the cast throws.
    this.server.setTransparentHTTPProxyPorts((int[])propertyChangeEvent.getNewValue());
  }
}
