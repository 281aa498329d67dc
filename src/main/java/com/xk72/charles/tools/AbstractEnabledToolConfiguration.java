package com.xk72.charles.tools;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

/**
 * Base bean for a tool configuration that holds no more than the tool's enabled flag besides its
 * own settings.
 */
public abstract class AbstractEnabledToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {
  /**
   * Defaults to false, so a new configuration starts with the tool off.
   */
  private boolean toolEnabled;

  public boolean isToolEnabled() {
    return toolEnabled;
  }

  public void setToolEnabled(boolean aToolEnabled) {
    toolEnabled = aToolEnabled;
  }
}
