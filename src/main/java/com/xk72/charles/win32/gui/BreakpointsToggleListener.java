/*
 * Toggles the breakpoints tool's active state when fired, then passes the state read back from the
 * tool to trayItem.a.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakpointsToggleListener implements ActionListener {
   BreakpointsToggleListener(BreakpointsTool tool, com.jeans.trayicon.h trayItem) {
      this.tool = tool;
      this.trayItem = trayItem;
   }

   public final void actionPerformed(ActionEvent e) {
      tool.activate(tool.isActive() ? false : true);
      // Reading isActive again after activate passes on the tool's resulting state rather than the
      // requested one.
      trayItem.a(tool.isActive());
   }

   private BreakpointsTool tool;

   private com.jeans.trayicon.h trayItem;
}
