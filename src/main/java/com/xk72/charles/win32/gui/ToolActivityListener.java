/*
 * Passes true to trayItem.a when the tool it is registered on activates and false when it
 * deactivates. The tool argument is ignored.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;

final class ToolActivityListener implements ToolListener {
   ToolActivityListener(com.jeans.trayicon.h trayItem) {
      this.trayItem = trayItem;
   }

   public final void toolActivated(Tool tool) {
      trayItem.a(true);
   }

   public final void toolDeactivated(Tool tool) {
      trayItem.a(false);
   }

   private com.jeans.trayicon.h trayItem;
}
