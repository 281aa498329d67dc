/*
 * Defines the blacklist tool as a filter tool whose configuration holds a list of location
 * patterns and whose filter is a BlacklistFilter. The tool counts as active only when the base
 * tool is active and at least one location is configured. Through the host-selecting interface,
 * callers can add or remove a single location directly. Each change the configuration accepts is
 * followed by update() and a configuration save. isSelectedLocation tests a location against the
 * configured patterns.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.LocationPatterns;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** Implements blacklisting locations for the proxy. */
public class BlacklistTool extends AbstractFilterTool implements HostSelectingTool {
  private static int order = 60;

  public BlacklistTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.Blacklist.name"));
  }

  public KeyStroke getAccelerator() {
    // The menu shortcut mask is the platform's primary modifier (Command on a Mac, Ctrl
    // elsewhere), so the accelerator is that key plus Shift plus B.
    return KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
        | InputEvent.SHIFT_MASK);
  }

  public SettingsPanel getSettingsPanel() {
    return new BlacklistTool$MySettingsPanel(this, getName());
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new BlacklistTool$BlacklistConfiguration();
  }

  public boolean isActive() {
    if (!super.isActive())
      return false;

    BlacklistTool$BlacklistConfiguration conf = (BlacklistTool$BlacklistConfiguration)getConfiguration();

    // An empty pattern list makes the tool inactive even when it is enabled.
    if (conf.getLocations().isEmpty())
      return false;

    return true;
  }

  protected CharlesToolFilter newFilter() {
    return new BlacklistFilter(this);
  }

  /* HostSelectingTool implementation */

  public boolean selectLocation(String protocol, String host, int port, String path) {
    BlacklistTool$BlacklistConfiguration conf = (BlacklistTool$BlacklistConfiguration)getConfiguration();

    // When the configuration returns false, the method returns before refreshing or saving, so
    // nothing is written.
    if (!conf.selectLocation(protocol, host, port, path))
      return false;

    // The tool is refreshed from the changed configuration before the configuration is persisted.
    update();

    ctx.saveConfig();

    return true;
  }

  public boolean deselectLocation(String protocol, String host, int port, String path) {
    BlacklistTool$BlacklistConfiguration conf = (BlacklistTool$BlacklistConfiguration)getConfiguration();

    // Mirrors selectLocation: only an accepted removal triggers the refresh and save.
    if (!conf.deselectLocation(protocol, host, port, path))
      return false;

    update();

    ctx.saveConfig();

    return true;
  }

  public boolean isSelectedLocation(String protocol, String host, int port, String path) {
    BlacklistTool$BlacklistConfiguration conf = (BlacklistTool$BlacklistConfiguration)getConfiguration();

    // Selection is a pattern match, not a lookup of added entries, so a location can read as
    // selected without ever having been passed to selectLocation.
    return LocationPatterns.matches(protocol, host, port, path, conf.getLocations()
        .getLocationPatterns());
  }
}
