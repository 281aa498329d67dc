package com.xk72.charles;

import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.macosx.MacOSXProxy;
import com.xk72.charles.win32.WindowsProxy;

/**
 * Points the system proxy settings and Firefox at the running HTTP and SOCKS proxies, using the
 * choice of proxies stored for each in the proxy settings. SOCKS is only used while the SOCKS
 * proxy is running; without it HTTP is used.
 */
public final class ProxyIntegration {

  /**
   * The ports to hand over: {http, socks}, -1 for a proxy that is not to be used.
   */
  private static int[] ports(ProxyConfiguration$IntegrationConfiguration ic) {
    ProxyManager proxyManager = CharlesContext.getInstance().getProxyManager();
    int httpPort = proxyManager.getHttpPort();
    int socksPort = proxyManager.getSocksPort();
    // A port of -1 means the SOCKS proxy is not running, so SOCKS is dropped even when it was
    // chosen.
    boolean useSOCKS = ic.isUseSOCKS() && socksPort != -1;
    // HTTP is forced on whenever SOCKS is not used. For example, with neither chosen and SOCKS
    // running, the result is {httpPort, -1}.
    boolean useHTTP = ic.isUseHTTP() || !useSOCKS;
    return new int[]{useHTTP ? httpPort : -1, useSOCKS ? socksPort : -1};
  }

  public static boolean enableWindowsProxy() {
    // Returns false without touching any settings when the platform support is unavailable.
    if (!WindowsProxy.isAvailable())
      return false;
    int[] ports = ports(CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getWindowsConfiguration());
    return WindowsProxy.enableProxy(ports[0], ports[1]);
  }

  public static boolean enableMacOSXProxy() {
    if (!MacOSXProxy.isAvailable())
      return false;
    int[] ports = ports(CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration());
    return MacOSXProxy.getInstance().enableProxy(ports[0], ports[1]);
  }

  /**
   * With quiet false a failure is also reported to the user; with quiet true the caller reports
   * it from the result.
   */
  public static boolean enableFirefoxProxy(boolean quiet) {
    CharlesContext context = CharlesContext.getInstance();
    // Unlike the system proxies, there is no availability check; a failure only shows in the
    // result.
    int[] ports = ports(context.getConfiguration().getProxyConfiguration().getMozillaFirefoxConfiguration());
    boolean ok = FirefoxProxy.enableProxy(ports[0], ports[1]);
    if (!ok && !quiet)
      context.error("Failed to configure the Firefox proxy settings: no Firefox profile was found or it could not be written. Please check the profile in the Proxy Settings.");
    return ok;
  }
}
