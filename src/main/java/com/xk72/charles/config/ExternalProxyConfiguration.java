package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The external proxies that outgoing connections go through, one per protocol ("http", "https",
 * "socks"), with the hosts and domains that bypass them; only used while enabled.
 */
public class ExternalProxyConfiguration extends AbstractConfiguration {
  private boolean enabled;
  private List bypassDomains = new ArrayList();
  private Map configurations = new HashMap();

  /**
   * Replaces null collections with empty ones, so the getters return non-null values after init
   * unless a setter is later given null.
   */
  public void init() {
    if (bypassDomains == null)
      bypassDomains = new ArrayList();
    if (configurations == null)
      configurations = new HashMap();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    this.enabled = enabled;
    firePropertyChange("enabled", old, enabled);
  }

  public List getBypassDomains() {
    return bypassDomains;
  }

  public void setBypassDomains(List bypassDomains) {
    List old = this.bypassDomains;
    this.bypassDomains = bypassDomains;
    firePropertyChange("bypassDomains", old, bypassDomains);
  }

  /**
   * Protocol name to ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl.
   */
  public Map getConfigurations() {
    return configurations;
  }

  public void setConfigurations(Map configurations) {
    // Stores the given map itself and announces no change, unlike setConfiguration.
    this.configurations = configurations;
  }

  /**
   * A protocol without settings gets empty ones, which are not in use.
   */
  public ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl getConfiguration(String protocol) {
    // A missing protocol gets new settings that are stored before returning, so later calls return
    // the same object; adding them announces no change.
    ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl c = (ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl) configurations.get(protocol);
    if (c == null) {
      c = new ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl();
      configurations.put(protocol, c);
    }
    return c;
  }

  public void setConfiguration(String protocol, ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl configuration) {
    configurations.put(protocol, configuration);
    // The old value is null because the map is the same object before and after the put, so a real
    // old value would equal the new one.
    firePropertyChange("configurations", null, configurations);
  }
}
