/*
 * Base for the panels that switch a system or browser proxy integration on or off, using four
 * checkboxes that mirror one integration's settings. A subclass constructs it, then calls init to
 * load the boxes from its configuration and lay them out. save writes the boxes back and returns
 * the enable choice, so the subclass can act on it. updateForm greys out the mode choices from the
 * enable box and from the SOCKS box on the owner's proxies panel.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.gui.lib.LayoutFactory;

import javax.swing.JCheckBox;

abstract class ProxySettingsPanel$AbstractIntegrationPanel extends SettingsPanel {

  protected JCheckBox proxyEnabled;
  protected JCheckBox useHTTPProxy;
  protected JCheckBox useSOCKSProxy;
  protected JCheckBox enableProxyAtStartup;

  /**
   * Listens to the enable box, and supplies the SOCKS checkbox that save and updateForm read.
   */
  final ProxySettingsPanel owner;

  public ProxySettingsPanel$AbstractIntegrationPanel(ProxySettingsPanel settingsPanel, String name) {
    super(name);
    this.owner = settingsPanel;

    proxyEnabled = new JCheckBox("Enable " + name + " Proxy");
    useHTTPProxy = new JCheckBox("Use HTTP Proxy");
    useSOCKSProxy = new JCheckBox("Use SOCKS Proxy");
    enableProxyAtStartup = new JCheckBox("Enable " + name + " Proxy at startup");
  }

  protected void init(
    ProxyConfiguration$IntegrationConfiguration ic,
    boolean isEnabled
  ) {
    configure(ic, isEnabled);
    // Toggling the enable box makes the owner refresh every panel's form, so the mode choices grey
    // out at once.
    proxyEnabled.addItemListener(this.owner);

    setLayout(LayoutFactory.createLayout(null, false));
    add(proxyEnabled);
    add(useHTTPProxy, "gap i");
    add(useSOCKSProxy, "gap i");
    add(enableProxyAtStartup);
  }

  protected void configure(
    ProxyConfiguration$IntegrationConfiguration ic,
    boolean isEnabled
  ) {
    proxyEnabled.setSelected(isEnabled);
    useHTTPProxy.setSelected(ic.isUseHTTP());
    useSOCKSProxy.setSelected(ic.isUseSOCKS());
    enableProxyAtStartup.setSelected(ic.isEnableAtStartup());
  }

  /**
   * Stores the mode and startup boxes into ic and returns the enable box, leaving the caller to
   * turn the integration on or off. Example: SOCKS is chosen while the proxies panel has SOCKS
   * unticked in the form, not the saved config. Then useSOCKS is stored false and useHTTP true.
   */
  protected boolean save(ProxyConfiguration$IntegrationConfiguration ic) {
    ic.setUseHTTP(useHTTPProxy.isSelected());
    ic.setUseSOCKS(useSOCKSProxy.isSelected());
    // Without a SOCKS proxy running, fall back to the HTTP proxy
    boolean socks = this.owner.proxiesPanel.enableSOCKSProxy.isSelected();
    if (!socks && ic.isUseSOCKS()) {
      ic.setUseSOCKS(false);
      ic.setUseHTTP(true);
    }
    ic.setEnableAtStartup(enableProxyAtStartup.isSelected());

    return proxyEnabled.isSelected();
  }

  public void updateForm() {
    useHTTPProxy.setEnabled(proxyEnabled.isSelected());
    // SOCKS mode is offered only while both this integration and the SOCKS proxy are ticked in the
    // form.
    useSOCKSProxy.setEnabled(proxyEnabled.isSelected() && this.owner.proxiesPanel.enableSOCKSProxy.isSelected());
  }
}
