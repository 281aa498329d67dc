package com.xk72.charles.win32.gui;

import com.xk72.charles.ProxyConfigurator;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.gui.menus.ProxyMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirefoxProxyToggleListener implements ActionListener {
   FirefoxProxyToggleListener(com.jeans.trayicon.h trayItem) {
      this.trayItem = trayItem;
   }

   public final void actionPerformed(ActionEvent e) {
      if (!FirefoxProxy.isEnabled()) {
         if (!ProxyConfigurator.enableFirefoxProxy(true)) {
            ProxyMenu.showProxyError();
         }
      } else {
         FirefoxProxy.disable();
      }

      // Reads the state after toggling, so a failed enable passes false rather than the intended
      // state.
      trayItem.a(FirefoxProxy.isEnabled());
   }

   private com.jeans.trayicon.h trayItem;
}
