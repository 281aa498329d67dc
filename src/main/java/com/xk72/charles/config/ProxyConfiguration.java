package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxy settings: the HTTP and SOCKS ports, SOCKS transparent HTTP proxying, SSL decryption, the
 * hosts that bypass the proxy and the set-up of the system and browser proxy settings.
 */
public class ProxyConfiguration extends AbstractConfiguration {
  /**
   * HTTP listens on 8888 by default; SOCKS has 8889 but stays off until enableSOCKSProxy is set.
   */
  private int port = 8888;
  private boolean dynamicHTTPPort;
  private boolean enableSOCKSProxy;
  private int SOCKSPort = 8889;
  private boolean dynamicSOCKSPort;
  private boolean enableSOCKSTransparentHTTPProxying = true;
  /**
   * On by default, while the array below starts null, its "no ports of its own" value.
   */
  private boolean defaultSOCKSTransparentHTTPProxyPorts = true;
  private int[] socksTransparentHTTPProxyPorts;
  private boolean decryptSSL;
  private List bypassDomains = new ArrayList();
  private String firefoxProfilePath;
  private ProxyConfiguration$IntegrationConfiguration windowsConfiguration = new ProxyConfiguration$IntegrationConfiguration();
  private ProxyConfiguration$IntegrationConfiguration macOSXConfiguration = new ProxyConfiguration$IntegrationConfiguration();
  private ProxyConfiguration$IntegrationConfiguration mozillaFirefoxConfiguration = new ProxyConfiguration$IntegrationConfiguration();

  /**
   * Only the fields that must not be null are restored; a null Firefox profile path and null
   * transparent ports are valid values and are left alone.
   */
  public void init() {
    if (bypassDomains == null)
      bypassDomains = new ArrayList();
    if (windowsConfiguration == null)
      windowsConfiguration = new ProxyConfiguration$IntegrationConfiguration();
    if (macOSXConfiguration == null)
      macOSXConfiguration = new ProxyConfiguration$IntegrationConfiguration();
    if (mozillaFirefoxConfiguration == null)
      mozillaFirefoxConfiguration = new ProxyConfiguration$IntegrationConfiguration();
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    int old = this.port;
    this.port = port;
    firePropertyChange("port", old, port);
  }

  public boolean isDynamicHTTPPort() {
    return dynamicHTTPPort;
  }

  public void setDynamicHTTPPort(boolean dynamicHTTPPort) {
    boolean old = this.dynamicHTTPPort;
    this.dynamicHTTPPort = dynamicHTTPPort;
    firePropertyChange("dynamicHTTPPort", old, dynamicHTTPPort);
  }

  public boolean isEnableSOCKSProxy() {
    return enableSOCKSProxy;
  }

  public void setEnableSOCKSProxy(boolean enableSOCKSProxy) {
    boolean old = this.enableSOCKSProxy;
    this.enableSOCKSProxy = enableSOCKSProxy;
    firePropertyChange("enableSOCKSProxy", old, enableSOCKSProxy);
  }

  public int getSOCKSPort() {
    return SOCKSPort;
  }

  public void setSOCKSPort(int SOCKSPort) {
    int old = this.SOCKSPort;
    this.SOCKSPort = SOCKSPort;
    firePropertyChange("SOCKSPort", old, SOCKSPort);
  }

  public boolean isDynamicSOCKSPort() {
    return dynamicSOCKSPort;
  }

  public void setDynamicSOCKSPort(boolean dynamicSOCKSPort) {
    boolean old = this.dynamicSOCKSPort;
    this.dynamicSOCKSPort = dynamicSOCKSPort;
    firePropertyChange("dynamicSOCKSPort", old, dynamicSOCKSPort);
  }

  public boolean isEnableSOCKSTransparentHTTPProxying() {
    return enableSOCKSTransparentHTTPProxying;
  }

  public void setEnableSOCKSTransparentHTTPProxying(boolean enableSOCKSTransparentHTTPProxying) {
    boolean old = this.enableSOCKSTransparentHTTPProxying;
    this.enableSOCKSTransparentHTTPProxying = enableSOCKSTransparentHTTPProxying;
    firePropertyChange("enableSOCKSTransparentHTTPProxying", old, enableSOCKSTransparentHTTPProxying);
  }

  public boolean isDefaultSOCKSTransparentHTTPProxyPorts() {
    return defaultSOCKSTransparentHTTPProxyPorts;
  }

  public void setDefaultSOCKSTransparentHTTPProxyPorts(boolean defaultSOCKSTransparentHTTPProxyPorts) {
    boolean old = this.defaultSOCKSTransparentHTTPProxyPorts;
    this.defaultSOCKSTransparentHTTPProxyPorts = defaultSOCKSTransparentHTTPProxyPorts;
    firePropertyChange("defaultSOCKSTransparentHTTPProxyPorts", old, defaultSOCKSTransparentHTTPProxyPorts);
  }

  /**
   * Null when no ports of its own are set.
   */
  public int[] getSocksTransparentHTTPProxyPorts() {
    return socksTransparentHTTPProxyPorts;
  }

  public void setSocksTransparentHTTPProxyPorts(int[] socksTransparentHTTPProxyPorts) {
    int[] old = this.socksTransparentHTTPProxyPorts;
    this.socksTransparentHTTPProxyPorts = socksTransparentHTTPProxyPorts;
    // The array is kept as given, not copied, so changing its elements later changes the setting
    // without any announcement.
    firePropertyChange("socksTransparentHTTPProxyPorts", old, socksTransparentHTTPProxyPorts);
  }

  public boolean isDecryptSSL() {
    return decryptSSL;
  }

  public void setDecryptSSL(boolean decryptSSL) {
    boolean old = this.decryptSSL;
    this.decryptSSL = decryptSSL;
    firePropertyChange("decryptSSL", old, decryptSSL);
  }

  /**
   * Host names and domains (as strings) that are reached directly rather than through the proxy.
   */
  public List getBypassDomains() {
    return bypassDomains;
  }

  public void setBypassDomains(List bypassDomains) {
    List old = this.bypassDomains;
    this.bypassDomains = bypassDomains;
    // The list is kept as given; edits made to it in place are not announced.
    firePropertyChange("bypassDomains", old, bypassDomains);
  }

  /**
   * Null means the default Firefox profile is used.
   */
  public String getFirefoxProfilePath() {
    return firefoxProfilePath;
  }

  /**
   * Unlike the proxy settings above, this setter and the integration setters below announce no
   * change.
   */
  public void setFirefoxProfilePath(String firefoxProfilePath) {
    this.firefoxProfilePath = firefoxProfilePath;
  }

  public ProxyConfiguration$IntegrationConfiguration getWindowsConfiguration() {
    return windowsConfiguration;
  }

  /**
   * Replacing the object announces nothing, and its own setters announce nothing either, so
   * integration changes reach no listeners.
   */
  public void setWindowsConfiguration(ProxyConfiguration$IntegrationConfiguration windowsConfiguration) {
    this.windowsConfiguration = windowsConfiguration;
  }

  public ProxyConfiguration$IntegrationConfiguration getMacOSXConfiguration() {
    return macOSXConfiguration;
  }

  public void setMacOSXConfiguration(ProxyConfiguration$IntegrationConfiguration macOSXConfiguration) {
    this.macOSXConfiguration = macOSXConfiguration;
  }

  public ProxyConfiguration$IntegrationConfiguration getMozillaFirefoxConfiguration() {
    return mozillaFirefoxConfiguration;
  }

  public void setMozillaFirefoxConfiguration(ProxyConfiguration$IntegrationConfiguration mozillaFirefoxConfiguration) {
    this.mozillaFirefoxConfiguration = mozillaFirefoxConfiguration;
  }
}
