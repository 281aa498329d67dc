package com.xk72.charles.config;

/**
 * Recording settings: the size limit of recorded bodies in megabytes (0 for none), the most
 * requests a session keeps (0 for no limit) and the locations that are not recorded.
 */
public class RecordingConfiguration extends AbstractConfiguration {
  /**
   * 100 MB by default; maxTransactions starts at 0, no limit.
   */
  private int limit = 100;
  private int maxTransactions;
  private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();

  /**
   * The ignore list is created first when null, so its own init always runs on an existing object.
   */
  public void init() {
    if (ignoreHosts == null)
      ignoreHosts = new LocationPatternConfiguration();
    ignoreHosts.init();
  }

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    int old = this.limit;
    this.limit = limit;
    firePropertyChange("limit", old, limit);
  }

  public int getMaxTransactions() {
    return maxTransactions;
  }

  public void setMaxTransactions(int maxTransactions) {
    int old = this.maxTransactions;
    this.maxTransactions = maxTransactions;
    firePropertyChange("maxTransactions", old, maxTransactions);
  }

  public LocationPatternConfiguration getIgnoreHosts() {
    return ignoreHosts;
  }

  public void setIgnoreHosts(LocationPatternConfiguration ignoreHosts) {
    LocationPatternConfiguration old = this.ignoreHosts;
    // Only replacing the whole list is announced here; edits to its patterns are announced by the
    // list as "locationPatterns".
    this.ignoreHosts = ignoreHosts;
    firePropertyChange("ignoreHosts", old, ignoreHosts);
  }
}
