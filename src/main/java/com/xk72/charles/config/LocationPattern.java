package com.xk72.charles.config;

import com.xk72.charles.lib.ClonablePattern;

import java.io.Serializable;

/**
 * One location in a location list: a pattern such as "http://www.example.com:80/path*" that can
 * be switched off without being removed. Two patterns are equal when their text and their
 * enabled state are.
 */
public class LocationPattern implements ClonablePattern, Serializable {
  private String pattern;
  /**
   * New patterns start enabled.
   */
  private boolean enabled = true;

  public LocationPattern() {
  }

  public LocationPattern(String pattern) {
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * A shallow copy is enough: the fields are a String and a boolean, so changing either on the
   * copy leaves this one unchanged.
   */
  public ClonablePattern clone() {
    try {
      return (ClonablePattern) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /**
   * The enabled state takes part, so an enabled and a disabled pattern with the same text are not
   * equal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof LocationPattern))
      return false;
    LocationPattern other = (LocationPattern) o;
    return enabled == other.enabled && (pattern == null ? other.pattern == null : pattern.equals(other.pattern));
  }

  public int hashCode() {
    // Matches equals: the text's hash plus 1 when enabled.
    return (pattern != null ? pattern.hashCode() : 0) + (enabled ? 1 : 0);
  }

  /**
   * Null when no pattern has been set.
   */
  public String toString() {
    return pattern;
  }
}
