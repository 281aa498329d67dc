package com.xk72.charles;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the running SOCKS server's choice of the default transparent HTTP ports in step with the
 * configuration; the event value must be a Boolean.
 */
final class SocksDefaultPortsListener implements PropertyChangeListener {

  private SOCKSProxyServer server;

  SocksDefaultPortsListener(ProxyManager owner, SOCKSProxyServer server) {
    this.server = server;
  }

  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    // A null or non-Boolean new value throws here, so this listener must only be registered for a
    // Boolean property.
    this.server.setDefaultTransparentHTTPProxyPorts(((Boolean) propertyChangeEvent.getNewValue()).booleanValue());
  }
}
