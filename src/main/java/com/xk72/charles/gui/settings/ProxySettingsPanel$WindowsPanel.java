/*
 * Panel for the Windows system proxy integration. It loads its checkboxes from the Windows
 * settings and the live proxy state. On save it stores them, turns the Windows proxy on or off to
 * match the enable box, and returns true.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.config.ProxyConfiguration;

class ProxySettingsPanel$WindowsPanel extends ProxySettingsPanel$AbstractIntegrationPanel {

  public ProxySettingsPanel$WindowsPanel(ProxySettingsPanel settingsPanel) {
    super(settingsPanel, CharlesContext.getInstance().getBundle().getString("settings.proxy.windows.name"));

    setHelp(ctx.getBundle().getString("settings.proxy.windows.help"));

    init(
      ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(),
      com.xk72.charles.win32.WindowsProxy.isProxyEnabled()
    );
  }

  public boolean save() {
    ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();
    boolean enabled = save(config.getWindowsConfiguration());
    if (enabled) {
      ProxyIntegration.enableWindowsProxy();
    } else {
      com.xk72.charles.win32.WindowsProxy.disableProxy();
    }

    return true;
  }
}
