package com.xk72.charles.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each tool's own configuration, by the tool's configuration key.
 */
public class ToolConfiguration extends AbstractConfiguration {
  private Map configs = new HashMap();

  /**
   * Also initialises each tool's configuration, skipping null values the map may hold.
   */
  public void init() {
    if (configs == null)
      configs = new HashMap();
    for (Iterator iterator = configs.values().iterator(); iterator.hasNext();) {
      Configuration config = (Configuration) iterator.next();
      if (config != null)
        config.init();
    }
  }

  public Map getConfigs() {
    return configs;
  }

  public void setConfigs(Map configs) {
    this.configs = configs;
  }

  /**
   * Null when the tool has no configuration yet.
   */
  public Configuration getConfig(String key) {
    return (Configuration) configs.get(key);
  }

  public void setConfig(String key, Configuration config) {
    // Neither announces the change nor runs init on the new configuration.
    configs.put(key, config);
  }
}
