package com.xk72.charles.config;

import com.xk72.charles.lib.ClonablePattern;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of location patterns, such as the hosts that are not recorded or the hosts a tool works
 * on. Listeners of "locationPatterns" hear of changes made through this class or announced with
 * firePropertyChangeEvent after the list was edited in place.
 */
public class LocationPatternConfiguration extends AbstractConfiguration {
  private List locationPatterns;

  public LocationPatternConfiguration() {
    locationPatterns = new ArrayList();
  }

  /**
   * Takes a copy of the given patterns.
   */
  public LocationPatternConfiguration(List locationPatterns) {
    this.locationPatterns = new ArrayList(locationPatterns);
  }

  /**
   * The live list: edits made through it are only announced once firePropertyChangeEvent is
   * called.
   */
  public List getLocationPatterns() {
    return locationPatterns;
  }

  public void setLocationPatterns(List locationPatterns) {
    // Keeps the given list itself, unlike the constructor, which copies.
    this.locationPatterns = locationPatterns;
    firePropertyChangeEvent();
  }

  public void add(String pattern) {
    add(new LocationPattern(pattern));
  }

  public void add(ClonablePattern pattern) {
    locationPatterns.add(pattern);
    firePropertyChangeEvent();
  }

  /**
   * For LocationPattern entries, equality includes the enabled state, so a disabled entry does not
   * match an enabled one with the same text.
   */
  public boolean contains(ClonablePattern pattern) {
    return locationPatterns.contains(pattern);
  }

  public boolean isEmpty() {
    return locationPatterns.isEmpty();
  }

  /**
   * A copy whose list and patterns can be edited without touching this one.
   */
  public LocationPatternConfiguration deepClone() {
    List copy = new ArrayList(locationPatterns.size());
    for (Iterator iterator = locationPatterns.iterator(); iterator.hasNext();) {
      ClonablePattern pattern = (ClonablePattern) iterator.next();
      // Each pattern is cloned, so toggling one in the copy leaves this list's pattern unchanged.
      copy.add(pattern.clone());
    }
    return new LocationPatternConfiguration(copy);
  }

  public void firePropertyChangeEvent() {
    // The old value is null because edits in place leave the list the same object as before.
    firePropertyChange("locationPatterns", null, locationPatterns);
  }
}
