/*
 * Holds a tool's on/off flag, its selected-locations flag and the location patterns the tool is
 * limited to, and edits that list one location at a time. setMode maps a mode number onto the two
 * flags. selectLocation and deselectLocation add or remove a pattern for one protocol, host, port
 * and path.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.ClonablePattern;
import com.xk72.charles.lib.LocationPatterns;

public class SelectedHostsToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {
  private static final int MODE_DISABLED = 0;
  private static final int MODE_ENABLED = 1;
  private static final int MODE_ENABLED_SELECTED = 2;
  private LocationPatternConfiguration locations;
  private boolean toolEnabled;
  private boolean useSelectedLocations;
  public SelectedHostsToolConfiguration() {
    super();
    // Starts with a pattern configuration, so getLocations and selectLocation have a list to work
    // on.
    this.locations = new LocationPatternConfiguration();
  }
  public boolean selectLocation(String aProtocol, String aHost, int aPort, String aPath) {
    LocationPatternConfiguration locations = getLocations();
    // Adds nothing and returns false when an existing pattern already matches the location.
    if (!LocationPatterns.matches(aProtocol, aHost, aPort, aPath, locations.getLocationPatterns())) {
      StringBuffer loc = new StringBuffer(aProtocol != null ? aProtocol + "://" : "");
      loc.append(aHost);
      loc.append(aPort != -1 ? (":" + aPort) : "");
      loc.append(aPath != null ? aPath : "");
      locations.add(loc.toString());
      return true;
    }
    return false;
  }
  public boolean deselectLocation(String aProtocol, String aHost, int aPort, String aPath) {
    LocationPatternConfiguration locations = getLocations();
    // Removes only the pattern that findMatch returns, so other patterns matching the same
    // location stay.
    ClonablePattern pattern = (ClonablePattern) LocationPatterns.findMatch(aProtocol, aHost, aPort, aPath, locations.getLocationPatterns());
    if (pattern != null) {
      locations.getLocationPatterns().remove(pattern);
      return true;
    }
    return true;
  }
  public void setEnabled(boolean aEnabled) {
    if (aEnabled && !isToolEnabled()) {
      if (locations == null)
        setMode(MODE_ENABLED);
      else
        setMode(MODE_ENABLED_SELECTED);
    } else if (!aEnabled && isToolEnabled()) {
      setMode(MODE_DISABLED);
    }
  }
  public boolean isToolEnabled() {
    return toolEnabled;
  }
  public void setToolEnabled(boolean aToolEnabled) {
    toolEnabled = aToolEnabled;
  }
  public boolean isUseSelectedLocations() {
    return useSelectedLocations;
  }
  public void setUseSelectedLocations(boolean aUseSelectedLocations) {
    useSelectedLocations = aUseSelectedLocations;
  }
  /**
   * Alias for setUseSelectedLocations.
   */
  public void setSelectedHosts(boolean aSelectedLocations) {
    setUseSelectedLocations(aSelectedLocations);
  }
  public LocationPatternConfiguration getLocations() {
    return locations;
  }
  public void setLocations(LocationPatternConfiguration aLocations) {
    locations = aLocations;
  }
  /**
   * Returns the same object as getLocations.
   */
  public LocationPatternConfiguration getHosts() {
    return locations;
  }
  public void setMode(int aMode) {
    // Any other value leaves both flags unchanged.
    switch (aMode) {
      case MODE_DISABLED: {
        toolEnabled = false;
        useSelectedLocations = false;
        break;
      }
      case MODE_ENABLED_SELECTED: {
        toolEnabled = true;
        useSelectedLocations = true;
        break;
      }
      case MODE_ENABLED: {
        toolEnabled = true;
        useSelectedLocations = false;
        break;
      }
    }
  }
}
