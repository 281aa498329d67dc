/*
 * Defines the mirror tool as a filter tool with the menu shortcut plus Shift plus I, a settings
 * panel and its own configuration type, with a MirrorFilter as its filter. isHostSelected matches
 * a location against the configured patterns only when the configuration turns selected locations
 * on; otherwise every location passes. sanitizePath turns a request path into a string that can be
 * used as a file path by percent-encoding characters that are reserved in file names on some
 * platforms.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.util.TextUtil;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;

/**
 * Mirrors transactions fed through the proxy to the file system. See
 * MirrorFilter for the receiving implementation.
 */
public class MirrorTool extends AbstractFilterTool
{
  private static int order = 200;

  public MirrorTool()
  {
    super(CharlesContext.getInstance().getBundle().getString("tools.Mirror.name"));
  }

  public KeyStroke getAccelerator()
  {
    return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit()
        .getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK);
  }

  public SettingsPanel getSettingsPanel()
  {
    return new MirrorTool$MySettingsPanel(this, getName());
  }

  public boolean hasSettingsPanel()
  {
    return true;
  }

  protected CharlesToolFilter newFilter()
  {
    return new MirrorFilter(this);
  }

  protected Configuration newConfiguration()
  {
    return new MirrorTool$MirrorConfiguration();
  }

  protected final boolean isHostSelected(String protocol, String host, int port, String path)
  {
    SelectedHostsToolConfiguration conf = (SelectedHostsToolConfiguration)getConfiguration();

    // With selected locations off, every location passes, even when the pattern list is not empty.
    if (conf.isUseSelectedLocations())
      return LocationPatterns.matches(protocol, host, port, path, conf.getLocations()
        .getLocationPatterns());

    return true;
  }

  /**
   * Replace all occurences of characters '?','\\',':','*','\"','<','>','|' with
   * their percent encoding and with flag true all occurences of '/' with file
   * separator else '%2f'
   */
  public static String sanitizePath(String path, boolean slashBecomesFileSeparator)
  {
    // Backslashes are encoded before '/' is replaced, so on Windows the separators inserted at the
    // end are not turned into %5c.
    String result = TextUtil.replace(path, "?", "%3f");
    result = TextUtil.replace(result, "\\", "%5c");
    result = TextUtil.replace(result, ":", "%3a");
    result = TextUtil.replace(result, "*", "%2a");
    result = TextUtil.replace(result, "\"", "%22");
    result = TextUtil.replace(result, "<", "%3c");
    result = TextUtil.replace(result, ">", "%3e");
    result = TextUtil.replace(result, "|", "%7c");
    
    // Example: a/b?c:d becomes a/b%3fc%3ad with the flag true on a '/'-separator system, and
    // a%2fb%3fc%3ad with the flag false.
    if (slashBecomesFileSeparator)
      return TextUtil.replace(result, "/", File.separator);
    else
      return TextUtil.replace(result, "/", "%2f");
  }
}
