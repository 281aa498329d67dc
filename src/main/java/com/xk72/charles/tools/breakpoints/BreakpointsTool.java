package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.ValueEditor;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.ClonablePattern;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.tools.AbstractEnabledToolConfiguration;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.HostSelectingTool;
import com.xk72.charles.tools.gui.TableToolSettingsPanel;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Breakpoints: requests and responses to chosen locations stop in the breakpoints window, where
 * they can be edited and then sent on or aborted. See BreakpointsFilter for the proxy side.
 */
public class BreakpointsTool extends AbstractFilterTool implements HostSelectingTool {
  private BreakpointsFrame frame;

  public BreakpointsTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.name"));
  }

  public KeyStroke getAccelerator() {
    // Shift-K with the platform menu shortcut key, Command on the Mac and Ctrl elsewhere.
    return KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
        | InputEvent.SHIFT_MASK);
  }

  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new BreakpointsConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    return new BreakpointsFilter(this);
  }

  /**
   * Shows a newly held request or response in the breakpoints window, opening the window when it
   * is not open. Without a main window nobody could release the item, so it goes on as it arrived.
   */
  void addBreakpoint(final BreakpointItem item) {
    final CharlesFrame charlesFrame = CharlesFrame.getInstance();
    // Released before the proxy thread waits, so it finds the item already completed and goes on.
    if (charlesFrame == null) {
      item.setPassedUnchanged(true);
      item.release();
      return;
    }
    // The window is built and changed only on the event thread, whichever thread calls this.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // A closed window is taken off the main window and replaced by a new one.
        if (frame == null || frame.isClosed()) {
          if (frame != null)
            charlesFrame.closeFrame(frame);
          frame = new BreakpointsFrame();
          charlesFrame.addFrame(frame);
        }
        frame.addBreakpoint(item);
        // Raised every time, so each new breakpoint is noticed even when the window is already
        // open.
        charlesFrame.bringToFront(frame);
      }
    });
  }

  /* HostSelectingTool implementation */

  /**
   * Adds a request and response breakpoint for the location and turns breakpoints on; false when
   * a breakpoint already covers the location.
   */
  public boolean selectLocation(String protocol, String host, int port, String path) {
    // An existing match means nothing is added, so repeated selection does not stack duplicates.
    if (isSelectedLocation(protocol, host, port, path))
      return false;
    StringBuffer loc = new StringBuffer(protocol != null ? protocol + "://" : "");
    loc.append(host);
    loc.append(port != -1 ? (":" + port) : "");
    loc.append(path != null ? path : "");
    // A new breakpoint is enabled, stops both request and response, and has no method, so any
    // method matches.
    BreakpointsConfiguration.Breakpoint breakpoint = new BreakpointsConfiguration.Breakpoint();
    breakpoint.setPattern(loc.toString());
    BreakpointsConfiguration cfg = (BreakpointsConfiguration) getConfiguration();
    cfg.getBreakpoints().add(breakpoint);
    // Turning the tool on makes the new breakpoint take effect at once.
    cfg.setToolEnabled(true);
    update();
    ctx.saveConfig();
    return true;
  }

  /**
   * Removes the first breakpoint that covers the location.
   */
  public boolean deselectLocation(String protocol, String host, int port, String path) {
    BreakpointsConfiguration cfg = (BreakpointsConfiguration) getConfiguration();
    // Only the first match goes; another breakpoint covering the same location stays, so
    // isSelectedLocation can still be true.
    Object match = LocationPatterns.findMatch(protocol, host, port, path, cfg.getBreakpoints());
    if (match == null)
      return false;
    cfg.getBreakpoints().remove(match);
    update();
    ctx.saveConfig();
    return true;
  }

  public boolean isSelectedLocation(String protocol, String host, int port, String path) {
    BreakpointsConfiguration cfg = (BreakpointsConfiguration) getConfiguration();
    // True when any breakpoint in the list covers the location.
    return LocationPatterns.matches(protocol, host, port, path, cfg.getBreakpoints());
  }

  /**
   * The enabled flag and the breakpoints.
   */
  public static class BreakpointsConfiguration extends AbstractEnabledToolConfiguration {
    /**
     * Raw list of Breakpoint objects; setBreakpoints replaces it whole, as the settings panel does
     * on save.
     */
    private List breakpoints = new ArrayList();

    public List getBreakpoints() {
      return breakpoints;
    }

    public void setBreakpoints(List breakpoints) {
      this.breakpoints = breakpoints;
    }

    /**
     * One breakpoint: a location pattern, optionally a request method (the scheme; empty for any),
     * and whether requests, responses or both stop.
     */
    public static class Breakpoint implements ClonablePattern {
      /**
       * A new breakpoint starts enabled and stops both the request and the response.
       */
      private boolean enabled = true;
      private String pattern;
      /**
       * null or empty means any method.
       */
      private String scheme;
      private boolean request = true;
      private boolean response = true;

      public boolean isEnabled() {
        return enabled;
      }

      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public String getPattern() {
        return pattern;
      }

      public void setPattern(String pattern) {
        this.pattern = pattern;
      }

      public String getScheme() {
        return scheme;
      }

      public void setScheme(String scheme) {
        this.scheme = scheme;
      }

      public boolean isRequest() {
        return request;
      }

      public void setRequest(boolean request) {
        this.request = request;
      }

      public boolean isResponse() {
        return response;
      }

      public void setResponse(boolean response) {
        this.response = response;
      }

      /**
       * A shallow copy is enough: every field is a boolean or a String.
       */
      public ClonablePattern clone() {
        try {
          return (Breakpoint) super.clone();
        } catch (CloneNotSupportedException e) {
          throw new IllegalStateException(e.toString());
        }
      }

      public String toString() {
        return (scheme != null && scheme.length() > 0 ? scheme + " " : "") + pattern;
      }
    }
  }

  /**
   * Settings: the enabled box and the table of breakpoints.
   */
  static class MySettingsPanel extends TableToolSettingsPanel {
    MySettingsPanel(BreakpointsTool tool) {
      super(tool, CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.blurb"), "Breakpoints");
      setHelp(ctx.getBundle().getString("tools.Breakpoints.help"));
      init();
    }

    protected List getRows() {
      return ((BreakpointsConfiguration) getConfiguration()).getBreakpoints();
    }

    protected void setRows(List rows) {
      ((BreakpointsConfiguration) getConfiguration()).setBreakpoints(rows);
    }

    protected AbstractRowsTableModel newTableModel(List rows) {
      return new BreakpointsTableModel(rows);
    }

    protected ValueEditor newEditor() {
      return new BreakpointFormPanel();
    }

    protected void layoutTable(JTable table) {
      // Packs the method, request and response columns (2 to 4); the base class fixes the width of
      // the enabled column.
      ColumnWidths.packColumns(table, new int[] { 2, 3, 4 }, 5);
    }

    /**
     * Edits one breakpoint: its location, method and where it stops; saving builds a new
     * breakpoint.
     */
    class BreakpointFormPanel extends AbstractSettingsFormPanel {
      /**
       * The null first entry means any method; the box is editable so other methods can be typed.
       */
      JComboBox scheme = new JComboBox(new String[] { null, "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS" });
      private SchemeFormSection location;
      private JCheckBox bRequest = new JCheckBox("Request");
      private JCheckBox bResponse = new JCheckBox("Response");
      private BreakpointsConfiguration.Breakpoint value;

      BreakpointFormPanel() {
        super("Edit Breakpoint", MySettingsPanel.this);
        scheme.setEditable(true);
        location = new SchemeFormSection(this, MySettingsPanel.this);
        setLayout(LayoutFactory.createLayout(null, false));
        add(location.getPanel());
        JPanel where = new JPanel(LayoutFactory.createLayout(null, true));
        where.add(bRequest, "split 2");
        where.add(bResponse);
        add(where);
      }

      public Object getValue() {
        return value;
      }

      public void setValue(Object o) {
        value = (BreakpointsConfiguration.Breakpoint) o;
        // The value must not be null: its fields are read at once.
        location.setUrl(value.getPattern());
        scheme.setSelectedItem(value.getScheme());
        bRequest.setSelected(value.isRequest());
        bResponse.setSelected(value.isResponse());
      }

      public boolean preSave() throws SettingsException {
        // A breakpoint that stops neither the request nor the response would never hold anything,
        // so it is refused.
        if (!bRequest.isSelected() && !bResponse.isSelected())
          throw new SettingsException("Request", "Please choose to stop the request, the response or both.");
        return super.preSave();
      }

      public boolean save() {
        // The shown value is not changed in place; getValue returns the new breakpoint.
        BreakpointsConfiguration.Breakpoint breakpoint = new BreakpointsConfiguration.Breakpoint();
        // The enabled flag is not on the form, so it is carried over from the edited row.
        breakpoint.setEnabled(value.isEnabled());
        breakpoint.setPattern(location.getUrl());
        String s = (String) scheme.getSelectedItem();
        // Typed methods are trimmed and upper-cased, so " post " becomes "POST"; a blank entry
        // becomes null, meaning any method.
        breakpoint.setScheme(s != null && s.trim().length() > 0 ? s.trim().toUpperCase() : null);
        breakpoint.setRequest(bRequest.isSelected());
        breakpoint.setResponse(bResponse.isSelected());
        value = breakpoint;
        return true;
      }
    }
  }

  /**
   * Rows of breakpoints: enabled flag, location, method, request, response.
   */
  static final class BreakpointsTableModel extends AbstractRowsTableModel {
    /**
     * Column 0, with no title, holds the enabled box.
     */
    private static final String[] COLUMNS = { "", "Location", "Method", "Request", "Response" };

    BreakpointsTableModel(List rows) {
      super(rows);
    }

    public Object newRow() {
      return new BreakpointsConfiguration.Breakpoint();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    public Class getColumnClass(int column) {
      // Columns 0, 3 and 4 are check boxes; location and method are text.
      return column == 1 || column == 2 ? String.class : Boolean.class;
    }

    public boolean isCellEditable(int row, int column) {
      // Location and method change only through the form editor.
      return column == 0 || column == 3 || column == 4;
    }

    public Object getValueAt(int row, int column) {
      BreakpointsConfiguration.Breakpoint breakpoint = (BreakpointsConfiguration.Breakpoint) getRowAt(row);
      switch (column) {
      case 0:
        return Boolean.valueOf(breakpoint.isEnabled());
      case 1:
        return breakpoint.getPattern();
      case 2:
        return breakpoint.getScheme();
      case 3:
        return Boolean.valueOf(breakpoint.isRequest());
      // Covers column 4 and any column past it.
      default:
        return Boolean.valueOf(breakpoint.isResponse());
      }
    }

    public void setValueAt(Object value, int row, int column) {
      BreakpointsConfiguration.Breakpoint breakpoint = (BreakpointsConfiguration.Breakpoint) getRowAt(row);
      boolean b = ((Boolean) value).booleanValue();
      if (column == 0)
        breakpoint.setEnabled(b);
      else if (column == 3)
        breakpoint.setRequest(b);
      else if (column == 4)
        breakpoint.setResponse(b);
      else
        return;
      // Marked dirty only when one of the editable columns changed.
      setDirty();
      fireTableRowsUpdated(row, row);
    }
  }
}
