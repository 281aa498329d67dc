package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.io.IOException;

/**
 * Adapts the HTTP proxy server to ProxyControl; a null throttling config turns throttling off.
 */
final class HttpProxyControl implements ProxyControl {

  private ProxyServerBase server;

  HttpProxyControl(ProxyManager owner, ProxyServerBase server) {
    this.server = server;
  }

  public final void setExternalProxy(ExternalProxyConfiguration config) {
    ProxyManager.applyExternalProxy(server, config);
  }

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

  public final void bindPort(int port) throws IOException {
    server.listen(port);
  }

  public final void stop() throws IOException {
    server.stop();
  }

  public final int getPort() {
    return server.getLocalPort();
  }

  public final boolean isRunning() {
    return server.isRunning();
  }
}
