package com.xk72.charles;

import com.xk72.proxy.ssl.server.ProxyServerBase;

/**
 * Adapts the HTTP proxy server to ProxyControl; the controls are those of SocksProxyControl,
 * which serve any ProxyServerBase.
 */
final class HttpProxyControl extends SocksProxyControl {

  HttpProxyControl(ProxyManager owner, ProxyServerBase server) {
    // Adds no state of its own; every control call is handled as for a SOCKS server.
    super(owner, server);
  }
}
