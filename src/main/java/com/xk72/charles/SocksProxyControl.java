/*
 * Adapts one proxy server to the ProxyControl operations that ProxyManager calls, passing each one
 * straight through to the server. ProxyManager builds it around its SOCKS server.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.io.IOException;

class SocksProxyControl implements ProxyControl {

  private ProxyServerBase server;
  private ProxyManager owner;

  SocksProxyControl(ProxyManager owner, ProxyServerBase server) {
    this.server = server;
  }


  public final void setExternalProxy(ExternalProxyConfiguration config) {
    ProxyManager.applyExternalProxy(server, config);
  }

  /**
   * A null configuration disables throttling on the server. A non-null one is applied through
   * configureThrottle before the server is enabled.
   */
  public final void setThrottling(ThrottlingConfiguration config) {
    if (config != null) {
      ProxyManager.configureThrottle(server, config);
      server.setEnabled(true);
    } else {
      server.setEnabled(false);
    }
  }

  public final void setDecryptSSL(boolean on) {
    server.setDecryptSSL(on);
  }

  /**
   * Port 0 is what ProxyManager passes when the SOCKS port is dynamic.
   */
  public final void bindPort(int port) throws IOException {
    server.listen(port);
  }

  public final void stop() throws IOException {
    server.stop();
  }

  /**
   * Reports the server's local port, which ProxyManager returns as the SOCKS port while running.
   */
  public final int getPort() {
    return this.server.getLocalPort();
  }

  public final boolean isRunning() {
    return this.server.isRunning();
  }
}
