package com.xk72.charles.tools.lib;

import com.xk72.charles.config.Configuration;

/**
 * Configuration of a tool that can be switched on and off.
 */
public interface EnabledToolConfiguration extends Configuration {
  /**
   * The on/off state that the enabled box sets.
   */
  boolean isToolEnabled();
  void setToolEnabled(boolean aToolEnabled);
}
