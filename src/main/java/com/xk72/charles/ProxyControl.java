package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;

import java.io.IOException;

/**
 * A running proxy server as ProxyManager drives it: bound to a port, stopped, and given the
 * external proxy, throttling and SSL decryption settings as they change.
 */
public interface ProxyControl {
  void setExternalProxy(ExternalProxyConfiguration config);

  /**
   * Null switches throttling off.
   */
  void setThrottling(ThrottlingConfiguration config);

  void setDecryptSSL(boolean on);

  /**
   * Throws IOException when the server cannot be bound to the port.
   */
  void bindPort(int port) throws IOException;

  void stop() throws IOException;

  int getPort();

  /**
   * Callers check this rather than the port to know whether the server is up.
   */
  boolean isRunning();
}
