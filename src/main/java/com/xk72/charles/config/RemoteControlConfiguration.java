package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The web interface: whether it is on, whether it needs a login, and the users that may log in.
 */
public class RemoteControlConfiguration extends AbstractConfiguration {
  private boolean enabled;
  /**
   * Both the interface and access without a login start off.
   */
  private boolean allowAnonymous;
  private List users = new ArrayList();

  public void init() {
    if (users == null)
      users = new ArrayList();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    this.enabled = enabled;
    firePropertyChange("enabled", old, enabled);
  }

  public boolean isAllowAnonymous() {
    return allowAnonymous;
  }

  public void setAllowAnonymous(boolean allowAnonymous) {
    boolean old = this.allowAnonymous;
    this.allowAnonymous = allowAnonymous;
    firePropertyChange("allowAnonymous", old, allowAnonymous);
  }

  public List getUsers() {
    return users;
  }

  public void setUsers(List users) {
    // Kept as given with no announcement; a null list stays null until init runs again.
    this.users = users;
  }
}
