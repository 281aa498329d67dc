package com.xk72.charles.config;

/**
 * A part of the saved configuration: the program's own sections and each tool's settings.
 */
public interface Configuration {
  /**
   * Called once the configuration is created or loaded, to fill in what the file did not hold.
   */
  void init();
}
