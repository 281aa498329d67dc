/*
 * Flips the Windows proxy setting when fired. Enabling goes through
 * ProxyIntegration.enableWindowsProxy, which shows ProxyMenu's error when it returns false;
 * otherwise WindowsProxy.disableProxy runs.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.win32.WindowsProxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WindowsProxyToggleListener implements ActionListener {
   WindowsProxyToggleListener(com.jeans.trayicon.h trayItem) {
      this.trayItem = trayItem;
   }

   public final void actionPerformed(ActionEvent e) {
      if (!WindowsProxy.isProxyEnabled()) {
         if (!ProxyIntegration.enableWindowsProxy()) {
            ProxyMenu.showProxyError();
         }
      } else {
         WindowsProxy.disableProxy();
      }

      // The state is read back after the attempt, so trayItem.a gets WindowsProxy.isProxyEnabled
      // rather than the requested state.
      trayItem.a(WindowsProxy.isProxyEnabled());
   }

   private com.jeans.trayicon.h trayItem;
}
