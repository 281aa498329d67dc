/*
 * Inverts the proxy manager's throttling flag when fired and passes the value read back to
 * trayItem.a.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThrottlingToggleListener implements ActionListener {
   ThrottlingToggleListener(CharlesContext context, com.jeans.trayicon.h trayItem) {
      this.context = context;
      this.trayItem = trayItem;
   }

   public final void actionPerformed(ActionEvent e) {
      context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
      // Reading back after setThrottling gives trayItem.a the stored value rather than the
      // requested one.
      trayItem.a(context.getProxyManager().isThrottling());
   }

   private CharlesContext context;

   private com.jeans.trayicon.h trayItem;
}
