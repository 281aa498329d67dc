package com.xk72.charles.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base for the configuration beans: keeps the property change listeners (which are never saved)
 * and gives subclasses a place to fill in defaults after loading.
 */
public abstract class AbstractConfiguration implements Configuration, Serializable {

  /**
   * Transient, so listeners are never written with the configuration; after reading, the field is
   * null.
   */
  private transient PropertyChangeSupport changeSupport;

  /**
   * Called after the configuration has been created or read back from the file.
   */
  public void init() {
  }

  /**
   * Synchronized so that two threads adding listeners at once share one support object.
   */
  private synchronized PropertyChangeSupport getChangeSupport() {
    // Created lazily because an object read back from the stream has no support object.
    if (changeSupport == null)
      changeSupport = new PropertyChangeSupport(this);
    return changeSupport;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    getChangeSupport().addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    getChangeSupport().addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    getChangeSupport().removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    getChangeSupport().removePropertyChangeListener(propertyName, listener);
  }

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    // PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
    getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
  }

  protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
  }

  protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
    getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
  }
}
