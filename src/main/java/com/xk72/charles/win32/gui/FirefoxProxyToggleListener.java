/*
 * Flips the FirefoxProxy setting when fired. Enabling goes through ProxyIntegration, which shows
 * ProxyMenu's error when it returns false; otherwise the proxy is disabled.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.gui.menus.ProxyMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirefoxProxyToggleListener implements ActionListener {
   FirefoxProxyToggleListener(com.jeans.trayicon.h trayItem) {
      this.trayItem = trayItem;
   }

   public final void actionPerformed(ActionEvent e) {
      if (!FirefoxProxy.isProxyEnabled()) {
         if (!ProxyIntegration.enableFirefoxProxy(true)) {
            ProxyMenu.showProxyError();
         }
      } else {
         FirefoxProxy.disableProxy();
      }

      // The state is read back after the attempt, so trayItem.a gets FirefoxProxy.isProxyEnabled
      // rather than the requested state.
      trayItem.a(FirefoxProxy.isProxyEnabled());
   }

   private com.jeans.trayicon.h trayItem;
}
