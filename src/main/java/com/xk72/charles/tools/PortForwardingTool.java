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
import com.xk72.charles.tools.lib.SettingsPanelTool;
import com.xk72.proxy.forwarding.TcpForwardingProxy;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Forwards local TCP or UDP ports to a remote host and port. While enabled, a PortForwardingRunner
 * holds one server per forwarded port; every update restarts them from the configuration.
 */
public class PortForwardingTool extends SettingsPanelTool {
  private PortForwardingRunner runner;

  public PortForwardingTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.PortForwarding.name"));
  }

  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new PortForwardingConfiguration();
  }

  public PortForwardingConfiguration getConfiguration() {
    return (PortForwardingConfiguration) super.getConfiguration();
  }

  public boolean isActive() {
    // Active means servers are running, not merely that the configuration is enabled.
    return runner != null;
  }

  public void activate(boolean b) {
    PortForwardingConfiguration cfg = getConfiguration();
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
    boolean wasActive = runner != null;
    if (runner != null) {
      try {
        runner.stop();
      } catch (IOException e) {
        // A failure to stop is reported, and the runner is dropped anyway.
        ctx.error("Failed to stop port forwarding: " + e);
      }
      runner = null;
      // Waits for the stopped forwarding threads to release their ports, so the new runner can
      // bind the same ports again.
      ReverseProxiesTool.awaitStopped(TcpForwardingProxy.class);
    }
    // Every update restarts all rules, even when they are unchanged.
    if (getConfiguration().isToolEnabled()) {
      runner = new PortForwardingRunner(this);
      runner.startForwarding();
      if (!wasActive)
        fireToolActivated();
    } else if (wasActive) {
      fireToolDeactivated();
    }
  }

  /**
   * The enabled flag and the forwarding rules.
   */
  public static class PortForwardingConfiguration extends AbstractEnabledToolConfiguration {
    /**
     * Holds PortForwarding rules in table order.
     */
    private List portForwardings = new ArrayList();

    public List getPortForwardings() {
      return portForwardings;
    }

    public void setPortForwardings(List portForwardings) {
      this.portForwardings = portForwardings;
    }

    /**
     * One rule: the local ports sourcePort to endPort (or just sourcePort) on sourceAddress (every
     * interface when null) forward, in order, to destPort and up on destHost. The type is "TCP"
     * (also when null) or "UDP".
     */
    public static class PortForwarding {
      private boolean enabled = true;
      private String type = "TCP";
      private String sourceAddress;
      private Integer sourcePort;
      private Integer endPort;
      private String destHost;
      private Integer destPort;

      public boolean isEnabled() {
        return enabled;
      }

      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public String getType() {
        return type;
      }

      public void setType(String type) {
        this.type = type;
      }

      public String getSourceAddress() {
        return sourceAddress;
      }

      public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
      }

      public Integer getSourcePort() {
        return sourcePort;
      }

      public void setSourcePort(Integer sourcePort) {
        this.sourcePort = sourcePort;
      }

      public Integer getEndPort() {
        return endPort;
      }

      public void setEndPort(Integer endPort) {
        this.endPort = endPort;
      }

      public String getDestHost() {
        return destHost;
      }

      public void setDestHost(String destHost) {
        this.destHost = destHost;
      }

      public Integer getDestPort() {
        return destPort;
      }

      public void setDestPort(Integer destPort) {
        this.destPort = destPort;
      }

      String getSourcePorts() {
        if (sourcePort == null)
          return null;
        // For example, 8000 with end 8010 gives "8000-8010". An end port that is null or equal to
        // 8000 gives "8000". A null source port gives null.
        return endPort != null && !endPort.equals(sourcePort) ? sourcePort + "-" + endPort : sourcePort.toString();
      }

      public String toString() {
        // For example, "TCP *:8000-8010 -> example.org:9000" when no local address is set.
        return type + " " + (sourceAddress != null ? sourceAddress : "*") + ":" + getSourcePorts() + " -> " + destHost + ":" + destPort;
      }
    }
  }

  /**
   * Settings: the enabled box and the table of rules.
   */
  static class MySettingsPanel extends TableToolSettingsPanel {
    final PortForwardingTool tool;

    MySettingsPanel(PortForwardingTool tool) {
      super(tool, CharlesContext.getInstance().getBundle().getString("tools.PortForwarding.blurb"), "Port Forwarding");
      this.tool = tool;
      setHelp(ctx.getBundle().getString("tools.PortForwarding.help"));
      init();
    }

    protected List getRows() {
      return tool.getConfiguration().getPortForwardings();
    }

    protected void setRows(List rows) {
      tool.getConfiguration().setPortForwardings(rows);
    }

    protected AbstractRowsTableModel newTableModel(List rows) {
      return new PortForwardingsTableModel(rows);
    }

    protected ValueEditor newEditor() {
      return new PortForwardingFormPanel(this);
    }

    protected void layoutTable(JTable table) {
      table.addComponentListener(new TableLayoutListener(new PortForwardingColumnConfigurer(this, tool)));
    }
  }

  /**
   * Rows of rules: enabled flag, protocol, local address, local ports, remote host, remote port.
   */
  static final class PortForwardingsTableModel extends AbstractRowsTableModel {
    /**
     * The index order matches the cases in getValueAt.
     */
    private static final String[] COLUMNS = { "", "Protocol", "Local Address", "Local Port", "Remote Host", "Remote Port" };

    PortForwardingsTableModel(List rows) {
      super(rows);
    }

    public Object newRow() {
      return new PortForwardingConfiguration.PortForwarding();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    public Class getColumnClass(int column) {
      // The remote port (column 5) is an Integer. The local port (column 3) is a String because it
      // may be a range.
      return column == 0 ? Boolean.class : column == 5 ? Integer.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
      return column == 0;
    }

    public Object getValueAt(int row, int column) {
      PortForwardingConfiguration.PortForwarding forwarding = (PortForwardingConfiguration.PortForwarding) getRowAt(row);
      switch (column) {
      case 0:
        return Boolean.valueOf(forwarding.isEnabled());
      case 1:
        return forwarding.getType();
      case 2:
        return forwarding.getSourceAddress();
      case 3:
        return forwarding.getSourcePorts();
      case 4:
        return forwarding.getDestHost();
      default:
        // The default case is column 5, the remote port.
        return forwarding.getDestPort();
      }
    }

    public void setValueAt(Object value, int row, int column) {
      if (column == 0) {
        ((PortForwardingConfiguration.PortForwarding) getRowAt(row)).setEnabled(((Boolean) value).booleanValue());
        setDirty();
        fireTableRowsUpdated(row, row);
      }
    }
  }

  /**
   * Edits one rule: ports from 1 to 65535, an end port not below the start port and at most 128
   * above it. Saving builds a new rule.
   */
  static final class PortForwardingFormPanel extends AbstractSettingsFormPanel {
    private JComboBox cType = new JComboBox(new String[] { "TCP", "UDP" });
    private JTextField tfLocalAddress = new JTextField(20);
    private JTextField tfLocalPort = new JTextField(6);
    private JTextField tfEndPort = new JTextField(6);
    private JTextField tfRemoteHost = new JTextField(30);
    private JTextField tfRemotePort = new JTextField(6);
    private PortForwardingConfiguration.PortForwarding value;

    PortForwardingFormPanel(Component parent) {
      super("Edit Port Forwarding", parent);
      setLayout(LayoutFactory.createFormLayout());
      add(new JLabel("Protocol:"));
      add(cType, "grow 0");
      add(new JLabel("Local address:"));
      add(tfLocalAddress);
      add(new JLabel("Local port:"));
      add(tfLocalPort, "grow 0,split 3");
      add(new JLabel("to"));
      add(tfEndPort, "grow 0");
      add(new JLabel("Remote host:"));
      add(tfRemoteHost);
      add(new JLabel("Remote port:"));
      add(tfRemotePort, "grow 0");
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object o) {
      value = (PortForwardingConfiguration.PortForwarding) o;
      // A null type is shown as TCP, which is how it is treated.
      cType.setSelectedItem(value.getType() != null ? value.getType() : "TCP");
      tfLocalAddress.setText(value.getSourceAddress());
      tfLocalPort.setText(value.getSourcePort() != null ? value.getSourcePort().toString() : "");
      tfEndPort.setText(value.getEndPort() != null ? value.getEndPort().toString() : "");
      tfRemoteHost.setText(value.getDestHost());
      tfRemotePort.setText(value.getDestPort() != null ? value.getDestPort().toString() : "");
    }

    public boolean preSave() throws SettingsException {
      // The fields are checked before toPort is called. toPort would throw NumberFormatException
      // on bad text, and after this check start is never null.
      ReverseProxiesTool.checkPort("Local port", tfLocalPort.getText(), false);
      ReverseProxiesTool.checkPort("End port", tfEndPort.getText(), true);
      Integer start = ReverseProxiesTool.toPort(tfLocalPort.getText());
      Integer end = ReverseProxiesTool.toPort(tfEndPort.getText());
      if (end != null && end.intValue() < start.intValue())
        throw new SettingsException("End port", "The end port is less than the start port.");
      // The end port may be at most 128 above the start port. For example, start 8000 allows ends
      // up to 8128, which is 129 ports; 8129 is rejected.
      if (end != null && start.intValue() + 128 < end.intValue())
        throw new SettingsException("End port", "Too many ports in the start port to end port range.");
      if (tfRemoteHost.getText().trim().length() == 0)
        throw new SettingsException("Remote host", "Please enter the remote host.");
      ReverseProxiesTool.checkPort("Remote port", tfRemotePort.getText(), false);
      return super.preSave();
    }

    public boolean save() {
      // Builds a new rule instead of changing the edited one. Only the enabled flag is carried
      // over.
      PortForwardingConfiguration.PortForwarding forwarding = new PortForwardingConfiguration.PortForwarding();
      forwarding.setEnabled(value.isEnabled());
      forwarding.setType((String) cType.getSelectedItem());
      // A blank address is stored as null, which means every interface.
      forwarding.setSourceAddress(tfLocalAddress.getText().trim().length() > 0 ? tfLocalAddress.getText().trim() : null);
      forwarding.setSourcePort(ReverseProxiesTool.toPort(tfLocalPort.getText()));
      // An empty end field is stored as null, so the rule covers the start port only.
      forwarding.setEndPort(ReverseProxiesTool.toPort(tfEndPort.getText()));
      forwarding.setDestHost(tfRemoteHost.getText().trim());
      forwarding.setDestPort(ReverseProxiesTool.toPort(tfRemotePort.getText()));
      value = forwarding;
      return true;
    }
  }
}
