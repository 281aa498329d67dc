/*
 * Panel for the HTTP and SOCKS listening ports, the dynamic-port choices and the SOCKS transparent
 * HTTP proxying ports. loadConfiguration fills the form from the configuration and from the ports
 * the proxy manager currently listens on. updateForm enables fields by checkbox state and
 * refreshes the port text. preSave rejects bad text by throwing SettingsException. save writes
 * everything back, applies it through the proxy manager, then re-applies the active system and
 * browser integrations.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.lib.DomainListFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ProxySettingsPanel$ProxiesPanel extends SettingsPanel {

  /**
   * Package-visible because the integration panels read it in save and updateForm to decide
   * whether SOCKS mode is allowed.
   */
  JCheckBox enableSOCKSProxy = new JCheckBox("Enable SOCKS Proxy");
  private JCheckBox dynamicHTTPPort = new JCheckBox("Use a dynamic port");
  private JCheckBox dynamicSOCKSPort = new JCheckBox("Use a dynamic port");
  private JCheckBox socksTransparentHTTPProxying = new JCheckBox("Use transparent HTTP proxying");
  private JCheckBox defaultSocksTransparentHTTPProxyPorts = new JCheckBox("Include default HTTP ports (80, 443, 8080, 8443)");

  private JTextField httpProxyPort = new JTextField(4);
  private JTextField socksProxyPort = new JTextField(4);
  private JTextField socksTransparentHTTPProxyPorts = new JTextField(20);

  final ProxySettingsPanel owner;

  public ProxySettingsPanel$ProxiesPanel(ProxySettingsPanel settingsPanel) {
    super(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.name"));
    this.owner = settingsPanel;

    setHelp(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.help"));

    loadConfiguration(ctx.getConfiguration().getProxyConfiguration());

    // The owner refreshes every form on these toggles, since the integration panels and the
    // transparent-port fields depend on them.
    enableSOCKSProxy.addItemListener(settingsPanel);
    socksTransparentHTTPProxying.addItemListener(settingsPanel);

    JButton restoreDefaults = new JButton("Restore Defaults");
    JButton http = new JButton("HTTP Proxy Mode");
    JButton socks = new JButton("SOCKS Proxy Mode");
    // The restore and mode buttons hand both this panel and the owner to their listeners.
    restoreDefaults.addActionListener(new RestoreDefaultsListener(this, settingsPanel));
    http.addActionListener(new HTTPProxyModeListener(this, settingsPanel));
    socks.addActionListener(new SOCKSProxyModeListener(this, settingsPanel));

    setLayout(LayoutFactory.createLayout(null, false));

    JPanel httpPanel = new JPanel(LayoutFactory.createLayout(null, false));
    httpPanel.setBorder(LayoutFactory.createTitledBorder("HTTP Proxy"));
    httpPanel.add(new EnableAwareJLabel("Port:", httpProxyPort), "label, grow 0, split 3");
    httpPanel.add(httpProxyPort);
    httpPanel.add(dynamicHTTPPort, "grow 0");
    add(httpPanel);

    JPanel socksPanel = new JPanel(LayoutFactory.createLayout(null, false));
    socksPanel.setBorder(LayoutFactory.createTitledBorder("SOCKS Proxy"));
    socksPanel.add(enableSOCKSProxy);
    socksPanel.add(new EnableAwareJLabel("Port:", socksProxyPort), "label, grow 0, split 3");
    socksPanel.add(socksProxyPort);
    socksPanel.add(dynamicSOCKSPort, "grow 0");
    socksPanel.add(socksTransparentHTTPProxying);
    socksPanel.add(defaultSocksTransparentHTTPProxyPorts, "gap i");
    socksPanel.add(new EnableAwareJLabel("Ports:", socksTransparentHTTPProxyPorts), "gap i, label, grow 0, split 2");
    socksPanel.add(socksTransparentHTTPProxyPorts);
    add(socksPanel);

    JPanel debugPanel = new JPanel(LayoutFactory.createLayout(null, false));
    debugPanel.add(restoreDefaults, "grow 0, split 3");
    debugPanel.add(http, "grow 0");
    debugPanel.add(socks, "grow 0");
    add(debugPanel);
  }

  /**
   * True once a port field shows the configured static port. refreshPortSetting then leaves the
   * field alone, so a static port the user is typing is not overwritten.
   */
  private boolean initedStaticHTTPPort;
  private boolean initedStaticSOCKSPort;

  void loadConfiguration(ProxyConfiguration pc) {
    enableSOCKSProxy.setSelected(pc.isEnableSOCKSProxy());

    // The returned flag records whether the static port, rather than a listening port, was placed
    // in the field.
    initedStaticHTTPPort = applyPortSetting(
      httpProxyPort,
      pc.getPort(),
      ctx.getProxyManager().getHttpPort(),
      dynamicHTTPPort,
      pc.isDynamicHTTPPort()
    );
    initedStaticSOCKSPort = applyPortSetting(
      socksProxyPort,
      pc.getSOCKSPort(),
      ctx.getProxyManager().getSocksPort(),
      dynamicSOCKSPort,
      pc.isDynamicSOCKSPort()
    );

    socksTransparentHTTPProxying.setSelected(pc.isEnableSOCKSTransparentHTTPProxying());
    defaultSocksTransparentHTTPProxyPorts.setSelected(pc.isDefaultSOCKSTransparentHTTPProxyPorts());

    // Example: ports {80, 8080} become "80, 8080", while null or an empty array leaves the field
    // empty.
    int[] ports = pc.getSocksTransparentHTTPProxyPorts();
    StringBuffer buffer = new StringBuffer();
    if (ports != null) {
      for (int i = 0; i < ports.length; i++) {
        buffer.append(ports[i]);
        if (i + 1 < ports.length) {
          buffer.append(", ");
        }
      }
    }
    socksTransparentHTTPProxyPorts.setText(buffer.toString());
  }

  /**
   * Forces an integration panel into HTTP mode. It clears the SOCKS box so only one mode stays
   * selected.
   */
  static void selectHttpProxy(ProxySettingsPanel$AbstractIntegrationPanel p) {
    p.useHTTPProxy.setSelected(true);
    p.useSOCKSProxy.setSelected(false);
  }

  /**
   * Forces an integration panel into SOCKS mode. It clears the HTTP box so only one mode stays
   * selected.
   */
  static void selectSocksProxy(ProxySettingsPanel$AbstractIntegrationPanel p) {
    p.useHTTPProxy.setSelected(false);
    p.useSOCKSProxy.setSelected(true);
  }

  /**
   * A port field is editable only when its port is static. All SOCKS options need the SOCKS proxy
   * ticked, and the transparent-port options also need transparent proxying ticked.
   */
  public void updateForm() {
    httpProxyPort.setEnabled(!dynamicHTTPPort.isSelected());
    dynamicSOCKSPort.setEnabled(enableSOCKSProxy.isSelected());
    socksProxyPort.setEnabled(enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected());
    socksTransparentHTTPProxying.setEnabled(enableSOCKSProxy.isSelected());
    defaultSocksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
    socksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());

    ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
    // Refreshed after every enable change, so ticking or unticking dynamic updates the shown port
    // in the same pass.
    initedStaticHTTPPort = refreshPortSetting(
      httpProxyPort,
      pc.getPort(),
      ctx.getProxyManager().getHttpPort(),
      dynamicHTTPPort,
      initedStaticHTTPPort
    );
    initedStaticSOCKSPort = refreshPortSetting(
      socksProxyPort,
      pc.getSOCKSPort(),
      ctx.getProxyManager().getSocksPort(),
      dynamicSOCKSPort,
      initedStaticSOCKSPort
    );
  }

  // Shows the listening port for a dynamic port, otherwise the configured one; returns whether the static port was shown
  private boolean applyPortSetting(
    JTextField portField,
    int port,
    int tmpPort,
    JCheckBox dynamicPort,
    boolean isDynamic
  ) {
    dynamicPort.setSelected(isDynamic);
    // The owner hears clicks on the dynamic box and refreshes every form, which is how the port
    // text switches between listening and configured values.
    dynamicPort.addActionListener(owner);
    if (isDynamic) {
      // While nothing listens (SOCKS switched off) the configured port is shown, so the field is
      // never left empty for preSave to refuse.
      portField.setText("" + (tmpPort != -1 ? tmpPort : port));
      // False makes the next refresh with dynamic unticked load the configured port into the
      // field.
      return false;
    } else {
      portField.setText("" + port);
      return true;
    }
  }

  /**
   * Keeps the port text in step with the dynamic box and returns the new inited-static flag.
   * Example: dynamic ticked with the manager listening on 51234 shows 51234 and returns false.
   * Unticking then shows the configured port once and returns true. After that, edits are left
   * untouched.
   */
  private static boolean refreshPortSetting(
    JTextField portField,
    int port,
    int tmpPort,
    JCheckBox dynamicPort,
    boolean initedStatic
  ) {
    boolean dynamic = dynamicPort.isSelected();
    if (dynamic) {
      // -1 means nothing is listening, so the field keeps its previous text.
      if (tmpPort != -1) {
        portField.setText("" + tmpPort);
      }
      return false;
    } else {
      if (!initedStatic) {
        portField.setText("" + port);
        return true;
      } else {
        return true;
      }
    }
  }

  /**
   * Runs before save. Both port fields go through prefToInt, and a NumberFormatException from the
   * port list becomes a SettingsException that names the field. save can then parse the same text
   * without catching.
   */
  public boolean preSave() throws SettingsException {
    prefToInt("HTTP Proxy Port", httpProxyPort.getText());
    prefToInt("SOCKS Proxy Port", socksProxyPort.getText());
    try {
      DomainListFormat.parsePorts(socksTransparentHTTPProxyPorts.getText());
    } catch (NumberFormatException e) {
      throw new SettingsException(
        "SOCKS Transparent HTTP proxying ports",
        "Please check the list of ports, one of them is invalid:\n" + e.getMessage()
      );
    }
    return true;
  }

  public boolean save() {
    ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
    pc.setEnableSOCKSProxy(enableSOCKSProxy.isSelected());
    pc.setDynamicHTTPPort(dynamicHTTPPort.isSelected());
    pc.setDynamicSOCKSPort(dynamicSOCKSPort.isSelected());
    // prefToIntSafe is used here because preSave has already checked this text.
    pc.setPort(prefToIntSafe(httpProxyPort.getText()));
    pc.setSOCKSPort(prefToIntSafe(socksProxyPort.getText()));
    pc.setEnableSOCKSTransparentHTTPProxying(socksTransparentHTTPProxying.isSelected());
    pc.setDefaultSOCKSTransparentHTTPProxyPorts(defaultSocksTransparentHTTPProxyPorts.isSelected());
    pc.setSocksTransparentHTTPProxyPorts(DomainListFormat.parsePorts(socksTransparentHTTPProxyPorts.getText()));
    // This result becomes the return value, while the integration re-application below runs
    // regardless.
    boolean success = ctx.getProxyManager().applyProxyConfiguration();

    // Re-apply the system proxy integrations that are on, so they pick up the new ports
    if (ctx.getProxyManager().getHttpPort() != -1 || ctx.getProxyManager().getSocksPort() != -1) {
      if (com.xk72.charles.win32.WindowsProxy.isProxyEnabled()) ProxyIntegration.enableWindowsProxy();
      if (com.xk72.charles.macosx.MacOSXProxy.isAvailable() && com.xk72.charles.macosx.MacOSXProxy.getInstance().isProxyEnabled()) ProxyIntegration.enableMacOSXProxy();
      if (com.xk72.charles.firefox.FirefoxProxy.isProxyEnabled()) ProxyIntegration.enableFirefoxProxy(false);
    }

    return success;
  }
}
