/*
 * Base class for a named tool that keeps a lazily created configuration in the application's tool
 * configuration and tells registered listeners when it is activated or deactivated. Subclasses
 * supply activation, the action and a fresh configuration, and announce changes through the
 * protected fire methods.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class Tool {
  public CharlesContext ctx;
  private List listeners;
  private String name;
  public Tool(String aName) {
    this.name = aName;
    // Captures the shared application context once, at construction.
    ctx = CharlesContext.getInstance();
  }
  public void init() {
  }
  public abstract boolean isActive();
  public abstract void activate(boolean aActive);
  public abstract void update();
  public abstract Action getAction();
  public KeyStroke getAccelerator() {
    return null;
  }
  protected String getConfigurationKey() {
    return getName();
  }
  public Configuration getConfiguration() {
    // Looks up the configuration by key and, if there is none, creates and stores one, so later
    // calls with the same key return that stored object.
    Configuration config = CharlesContext.getInstance().getConfiguration().getToolConfiguration().getConfig(getConfigurationKey());
    if (config == null) {
      config = newConfiguration();
      CharlesContext.getInstance().getConfiguration().getToolConfiguration().setConfig(getConfigurationKey(), config);
    }
    return config;
  }
  protected abstract Configuration newConfiguration();
  public String getName() {
    return name;
  }
  public synchronized void addToolListener(ToolListener aListener) {
    if (listeners == null)
      listeners = new ArrayList();
    listeners.add(aListener);
  }
  public synchronized void removeToolListener(ToolListener aListener) {
    listeners.remove(aListener);
  }
  protected void fireToolActivated() {
    List _listeners;
    synchronized (this) {
      // Copies the list under the lock and calls listeners outside it, so a listener may add or
      // remove listeners during its callback.
      _listeners = (listeners != null) ? new ArrayList(listeners) : null;
    }
    if (_listeners != null)
      for (int i = 0; i < _listeners.size(); i++)
        ((ToolListener) _listeners.get(i)).toolActivated(this);
  }
  protected void fireToolDeactivated() {
    List _listeners;
    synchronized (this) {
      _listeners = (listeners != null) ? new ArrayList(listeners) : null;
    }
    if (_listeners != null)
      for (int i = 0; i < _listeners.size(); i++)
        ((ToolListener) _listeners.get(i)).toolDeactivated(this);
  }
}
