package com.xk72.charles.tools;

/**
 * A tool that works on a list of locations which the session popup menus can add to or remove
 * from. Each method returns whether the list changed (or, for isSelectedLocation, matches).
 */
public interface HostSelectingTool {
  String getName();
  /**
   * Returns false when nothing changed.
   */
  boolean selectLocation(String protocol, String host, int port, String path);
  boolean deselectLocation(String protocol, String host, int port, String path);
  boolean isSelectedLocation(String protocol, String host, int port, String path);
}
