package com.xk72.charles.config;

/**
 * What happens at start: whether a new session is opened, throttling switched on and the update
 * check made.
 */
public class StartupConfiguration extends AbstractConfiguration {
  /**
   * A new session and the update check are on by default, throttling off; none of these setters
   * announce a change.
   */
  private boolean newSession = true;
  private boolean throttling;
  private boolean checkUpdates = true;

  public boolean isNewSession() {
    return newSession;
  }

  public void setNewSession(boolean newSession) {
    this.newSession = newSession;
  }

  public boolean isThrottling() {
    return throttling;
  }

  public void setThrottling(boolean throttling) {
    this.throttling = throttling;
  }

  public boolean isCheckUpdates() {
    return checkUpdates;
  }

  public void setCheckUpdates(boolean checkUpdates) {
    this.checkUpdates = checkUpdates;
  }
}
