package com.xk72.charles.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of the reverse proxies: the enabled flag and the list of
 * {@link ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy} rules.
 */
public class ReverseProxiesTool$ReverseProxiesConfiguration extends AbstractEnabledToolConfiguration {
  /**
   * Holds the rules in table order. The settings table reads and replaces this list through these
   * accessors.
   */
  private List reverseProxies = new ArrayList();

  public List getReverseProxies() {
    return reverseProxies;
  }

  public void setReverseProxies(List reverseProxies) {
    this.reverseProxies = reverseProxies;
  }
}
