package com.xk72.charles.config;

/**
 * The registration name and key the user entered; they are checked at start.
 */
public class RegistrationConfiguration extends AbstractConfiguration {
  private String name;
  private String key;

  public String getName() {
    return name;
  }

  /**
   * Neither setter announces a change; both values stay null until set.
   */
  public void setName(String name) {
    this.name = name;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }
}
