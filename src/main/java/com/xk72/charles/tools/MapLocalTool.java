package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Map Local: answers requests for matching locations from a local file or folder; see
 * MapLocalFilter for the work on each request.
 */
public class MapLocalTool extends AbstractFilterTool {
  public MapLocalTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.MapLocal.name"));
  }

  public KeyStroke getAccelerator() {
    // The platform menu key plus Shift plus L: Command on macOS, Control elsewhere.
    return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
        | InputEvent.SHIFT_MASK);
  }

  public SettingsPanel getSettingsPanel() {
    return new MapLocalTool$MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    // The settings panel casts to this class, so the two must agree.
    return new MapLocalConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    // Built without a reference to the tool.
    return new MapLocalFilter();
  }

  /**
   * The enabled flag and the mappings, tried in order, kept as for Map Remote.
   */
  public static class MapLocalConfiguration extends MapTool.MapConfiguration {

    /**
     * One mapping: requests matching the source location pattern are answered from dest, a file
     * (served for every match) or a folder (the rest of the request path names the file in it).
     */
    public static class MapLocalMapping extends MapMapping {
      /**
       * Defaults to false, so a new mapping starts out not case sensitive.
       */
      private boolean caseSensitive;

      public boolean isCaseSensitive() {
        return caseSensitive;
      }

      public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
      }
    }
  }
}
