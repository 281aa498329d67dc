/*
 * Panel for SSL decryption and the hosts and domains that bypass proxying. It fills its controls
 * from the proxy configuration at construction. On save it writes them back and asks the proxy
 * manager to apply the configuration. It has no dependent controls, so updateForm does nothing.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.lib.DomainListFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

class ProxySettingsPanel$OptionsPanel extends SettingsPanel {

  private JCheckBox decryptSSL;
  private JTextArea bypassDomains;

  final ProxySettingsPanel owner;

  public ProxySettingsPanel$OptionsPanel(ProxySettingsPanel settingsPanel) {
    super(CharlesContext.getInstance().getBundle().getString("settings.proxy.options.name"));
    this.owner = settingsPanel;
    decryptSSL = new JCheckBox("Decrypt SSL");
    bypassDomains = new JTextArea(4, 20);

    setHelp(ctx.getBundle().getString("settings.proxy.options.help"));

    ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
    loadConfiguration(pc);
    setLayout(LayoutFactory.createLayout(null, false));
    add(decryptSSL);
    add(new JLabel("Bypass proxies for the following Hosts & Domains:"));
    add(bypassDomains);
  }

  /**
   * Package-visible so the configuration can be reloaded into the form after construction.
   */
  final void loadConfiguration(ProxyConfiguration pc) {
    decryptSSL.setSelected(pc.isDecryptSSL());
    bypassDomains.setText(DomainListFormat.format(pc.getBypassDomains()));
  }

  public boolean save() {
    ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
    pc.setDecryptSSL(decryptSSL.isSelected());
    // The text area round-trips through DomainListFormat.format and parse, so what is stored is
    // whatever parse makes of the edited text.
    pc.setBypassDomains(DomainListFormat.parse(bypassDomains.getText()));

    ctx.getProxyManager().applyProxyConfiguration();
    return true;
  }

  public void updateForm() {
  }
}
