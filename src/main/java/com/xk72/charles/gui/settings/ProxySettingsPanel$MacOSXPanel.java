/*
 * Panel for the macOS system proxy integration. It shows the live enabled state when platform
 * support is available and unchecked otherwise. On save it stores the settings and then turns the
 * system proxy on or off to match.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.config.ProxyConfiguration;

class ProxySettingsPanel$MacOSXPanel extends ProxySettingsPanel$AbstractIntegrationPanel {

  public ProxySettingsPanel$MacOSXPanel(ProxySettingsPanel settingsPanel) {
    super(settingsPanel, CharlesContext.getInstance().getBundle().getString("settings.proxy.macosx.name"));

    init(
      ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration(),
      com.xk72.charles.macosx.MacOSXProxy.isAvailable() ? com.xk72.charles.macosx.MacOSXProxy.getInstance().isProxyEnabled() : false
    );
  }

  public boolean save() {
    ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();

    setHelp(ctx.getBundle().getString("settings.proxy.macosx.help"));

    boolean enabled = save(config.getMacOSXConfiguration());

    // Without platform support the settings are still stored, but nothing is switched.
    if (com.xk72.charles.macosx.MacOSXProxy.isAvailable()) {
      if (enabled) {
        ProxyIntegration.enableMacOSXProxy();
      } else {
        com.xk72.charles.macosx.MacOSXProxy.getInstance().disableProxy();
      }
    }

    return true;
  }
}
