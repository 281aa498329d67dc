package com.xk72.charles.config;

import java.io.Serializable;

/**
 * How the proxy is set up in one outside program (the system proxy settings or a browser):
 * which of the HTTP and SOCKS proxies it is pointed at, and whether that happens at start.
 */
public class ProxyConfiguration$IntegrationConfiguration implements Serializable {
  /**
   * Only HTTP is on by default; SOCKS and set-up at start stay off until set.
   */
  private boolean useHTTP = true;
  private boolean useSOCKS;
  private boolean enableAtStartup;

  public boolean isUseHTTP() {
    return useHTTP;
  }

  /**
   * None of these setters announce a change, so listeners of ProxyConfiguration do not hear of
   * them.
   */
  public void setUseHTTP(boolean useHTTP) {
    this.useHTTP = useHTTP;
  }

  public boolean isUseSOCKS() {
    return useSOCKS;
  }

  public void setUseSOCKS(boolean useSOCKS) {
    this.useSOCKS = useSOCKS;
  }

  public boolean isEnableAtStartup() {
    return enableAtStartup;
  }

  public void setEnableAtStartup(boolean enableAtStartup) {
    this.enableAtStartup = enableAtStartup;
  }
}
