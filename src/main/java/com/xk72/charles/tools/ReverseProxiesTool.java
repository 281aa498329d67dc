package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.ValueEditor;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.TableLayoutListener;
import com.xk72.charles.tools.gui.TableToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;
import com.xk72.proxy.reverse.ReverseProxyServer;

import java.awt.Component;
import java.io.IOException;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Runs reverse proxies: local ports whose requests go to a fixed remote host, recorded like any
 * other traffic. While enabled, a ReverseProxyController holds one server per rule; every update
 * restarts them from the configuration.
 */
public class ReverseProxiesTool extends SettingsPanelTool {
  private ReverseProxyController controller;

  public ReverseProxiesTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.ReverseProxies.name"));
  }

  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new ReverseProxiesTool$ReverseProxiesConfiguration();
  }

  public ReverseProxiesTool$ReverseProxiesConfiguration getReverseProxiesConfiguration() {
    return (ReverseProxiesTool$ReverseProxiesConfiguration) getConfiguration();
  }

  public boolean isActive() {
    // Active means servers are running, not merely that the configuration is enabled.
    return controller != null;
  }

  public void activate(boolean b) {
    EnabledToolConfiguration cfg = getReverseProxiesConfiguration();
    // Acts only on a change of state. The configuration is saved only then.
    if (cfg.isToolEnabled() != b) {
      cfg.setToolEnabled(b);
      update();
      ctx.saveConfig();
    }
  }

  /**
   * Stops any running servers, then starts them again from the configuration while enabled.
   */
  public synchronized void update() {
    // Captured before stopping, so the activated and deactivated events fire only on a change of
    // state, not on every restart.
    boolean wasActive = controller != null;
    if (controller != null) {
      try {
        controller.stop();
      } catch (IOException e) {
        ctx.error("Failed to stop reverse proxies: " + e);
      }
      // The controller is dropped even when stopping failed.
      controller = null;
      // Lets the old servers release their ports before the new controller binds them.
      awaitStopped(ReverseProxyServer.class);
    }
    if (getReverseProxiesConfiguration().isToolEnabled()) {
      controller = new ReverseProxyController(this);
      controller.startForwarding();
      if (!wasActive)
        fireToolActivated();
    } else if (wasActive) {
      fireToolDeactivated();
    }
  }

  /**
   * Waits, up to a second each, for the accept threads of stopped servers of the class (named after
   * it) to end: stop() returns before they let go of their ports, so binding those ports again at
   * once would fail.
   */
  static void awaitStopped(Class server) {
    // The 16 extra slots allow for threads started after activeCount. enumerate silently leaves
    // out any threads that do not fit.
    Thread[] threads = new Thread[Thread.activeCount() + 16];
    int count = Thread.enumerate(threads);
    try {
      for (int i = 0; i < count; i++) {
        // A thread matches only if its name equals the fully qualified class name exactly.
        if (threads[i].getName().equals(server.getName()))
          threads[i].join(1000);
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag for the caller. Any remaining threads are not waited for.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Checks a port field: a whole number from 1 to 65535, or empty where allowed.
   */
  static void checkPort(String field, String text, boolean allowEmpty) throws SettingsException {
    // Null counts as empty, and surrounding whitespace is ignored.
    String s = text != null ? text.trim() : "";
    if (s.length() == 0) {
      if (allowEmpty)
        return;
      throw new SettingsException(field, "Please enter a port number.");
    }
    int port;
    try {
      // Text too large for an int also throws NumberFormatException, so it is reported as not a
      // number.
      port = Integer.parseInt(s);
    } catch (NumberFormatException e) {
      throw new SettingsException(field, "The port must be a number.");
    }
    if (port < 1 || port > 65535)
      throw new SettingsException(field, "The port must be between 1 and 65535.");
  }

  /**
   * The port in a checked field, or null when it is empty.
   */
  static Integer toPort(String text) {
    String s = text != null ? text.trim() : "";
    // Integer.valueOf throws NumberFormatException on non-numeric text, so call this only on a
    // field that has passed checkPort.
    return s.length() > 0 ? Integer.valueOf(s) : null;
  }

  /**
   * Settings: the enabled box and the table of rules.
   */
  static class MySettingsPanel extends TableToolSettingsPanel {
    final ReverseProxiesTool tool;

    MySettingsPanel(ReverseProxiesTool tool) {
      super(tool, CharlesContext.getInstance().getBundle().getString("tools.ReverseProxies.blurb"), "Reverse Proxies");
      this.tool = tool;
      setHelp(ctx.getBundle().getString("tools.ReverseProxies.help"));
      init();
    }

    protected List getRows() {
      return tool.getReverseProxiesConfiguration().getReverseProxies();
    }

    protected void setRows(List rows) {
      tool.getReverseProxiesConfiguration().setReverseProxies(rows);
    }

    protected AbstractRowsTableModel newTableModel(List rows) {
      return new ReverseProxiesTableModel(rows);
    }

    protected ValueEditor newEditor() {
      return new ReverseProxyFormPanel(this);
    }

    protected void layoutTable(JTable table) {
      table.addComponentListener(new TableLayoutListener(new ReverseProxiesColumnConfigurer(this, tool)));
    }
  }

  /**
   * Rows of rules: enabled flag, local port, remote host, remote port.
   */
  static final class ReverseProxiesTableModel extends AbstractRowsTableModel {
    /**
     * The local address is not shown in the table. It appears only in toString and the form.
     */
    private static final String[] COLUMNS = { "", "Local Port", "Remote Host", "Remote Port" };

    ReverseProxiesTableModel(List rows) {
      super(rows);
    }

    public Object newRow() {
      return new ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    public Class getColumnClass(int column) {
      // Columns 1 and 3 (the ports) are Integer. Column 2, the remote host, is a String.
      return column == 0 ? Boolean.class : column == 2 ? String.class : Integer.class;
    }

    public boolean isCellEditable(int row, int column) {
      return column == 0;
    }

    public Object getValueAt(int row, int column) {
      ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy proxy = (ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy) getRowAt(row);
      switch (column) {
      case 0:
        return Boolean.valueOf(proxy.isEnabled());
      case 1:
        return proxy.getSourcePort();
      case 2:
        return proxy.getDestHost();
      default:
        return proxy.getDestPort();
      }
    }

    public void setValueAt(Object value, int row, int column) {
      if (column == 0) {
        ((ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy) getRowAt(row)).setEnabled(((Boolean) value).booleanValue());
        setDirty();
        fireTableRowsUpdated(row, row);
      }
    }
  }

  /**
   * Edits one rule; ports must lie between 1 and 65535 (the remote port may be left empty for
   * 80). Saving builds a new rule.
   */
  static final class ReverseProxyFormPanel extends AbstractSettingsFormPanel {
    private JTextField tfLocalAddress = new JTextField(20);
    private JTextField tfLocalPort = new JTextField(6);
    private JTextField tfRemoteHost = new JTextField(30);
    private JTextField tfRemotePort = new JTextField(6);
    private JCheckBox bRewriteRedirects = new JCheckBox("Rewrite redirects");
    private JCheckBox bPreserveHost = new JCheckBox("Preserve host in header fields");
    private ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy value;

    ReverseProxyFormPanel(Component parent) {
      super("Edit Reverse Proxy", parent);
      setLayout(LayoutFactory.createFormLayout());
      add(new JLabel("Local address:"));
      add(tfLocalAddress);
      add(new JLabel("Local port:"));
      add(tfLocalPort, "grow 0");
      add(new JLabel("Remote host:"));
      add(tfRemoteHost);
      add(new JLabel("Remote port:"));
      add(tfRemotePort, "grow 0");
      add(bRewriteRedirects, "skip 1");
      add(bPreserveHost, "skip 1");
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object o) {
      value = (ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy) o;
      tfLocalAddress.setText(value.getSourceAddress());
      tfLocalPort.setText(value.getSourcePort() != null ? value.getSourcePort().toString() : "");
      tfRemoteHost.setText(value.getDestHost());
      tfRemotePort.setText(value.getDestPort() != null ? value.getDestPort().toString() : "");
      bRewriteRedirects.setSelected(value.isRewriteRedirects());
      bPreserveHost.setSelected(value.isPreserveHostHeader());
    }

    public boolean preSave() throws SettingsException {
      checkPort("Local port", tfLocalPort.getText(), false);
      if (tfRemoteHost.getText().trim().length() == 0)
        throw new SettingsException("Remote host", "Please enter the remote host.");
      // The remote port may be empty. It is then stored as null, and getDestPortOrDefault turns
      // that into 80.
      checkPort("Remote port", tfRemotePort.getText(), true);
      return super.preSave();
    }

    public boolean save() {
      // Builds a new rule instead of changing the edited one. Only the enabled flag is carried
      // over.
      ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy proxy = new ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy();
      proxy.setEnabled(value.isEnabled());
      // A blank address is stored as null, which means every interface.
      proxy.setSourceAddress(tfLocalAddress.getText().trim().length() > 0 ? tfLocalAddress.getText().trim() : null);
      proxy.setSourcePort(toPort(tfLocalPort.getText()));
      proxy.setDestHost(tfRemoteHost.getText().trim());
      proxy.setDestPort(toPort(tfRemotePort.getText()));
      proxy.setRewriteRedirects(bRewriteRedirects.isSelected());
      proxy.setPreserveHostHeader(bPreserveHost.isSelected());
      value = proxy;
      return true;
    }
  }
}
