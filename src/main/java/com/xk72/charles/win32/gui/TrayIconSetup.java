/*
 * Builds the Windows tray icon and its popup menu for a frame. install initialises WindowsTrayIcon
 * and gives up on any failure. It then creates the icon and adds toggle items for recording,
 * throttling, breakpoints and the Windows and FirefoxProxy settings. Each toggle has an action
 * listener that changes the state and a change listener that keeps the item in step. Finally it
 * adds Show, Hide and Exit entries and attaches the menu. uninstall releases the tray state and
 * swallows any error.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.win32.WindowsProxy;

import java.awt.Toolkit;

public final class TrayIconSetup {
   public static void install(CharlesFrame frame) {
      CharlesContext context = CharlesContext.getInstance();
      // One ShowFrameListener serves both the icon's own action and the Show entry.
      ShowFrameListener showListener = new ShowFrameListener(frame);

      try {
         // Any Throwable here stops install before an icon or listeners exist.
         WindowsTrayIcon.initTrayIcon("Charles");
      } catch (Throwable thr) {
         thr.printStackTrace();
         return;
      }

      try {
         // The first image reflects whether recording is already on. RecordingIconListener swaps
         // it later.
         boolean recording = (context.getProxyManager().getRecordingSession() != null);
         WindowsTrayIcon trayIcon = new WindowsTrayIcon(Toolkit.getDefaultToolkit().getImage((cachedFrameClass != null ? cachedFrameClass : (cachedFrameClass = new CharlesFrame[0].getClass().getComponentType())).getResource(recording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
         trayIcon.setVisible(true);
         trayIcon.setToolTipText("Charles Web Debugging Proxy");
         trayIcon.addActionListener(showListener);

         final com.jeans.trayicon.g menu = new com.jeans.trayicon.g();

         final com.jeans.trayicon.h recordingItem = new com.jeans.trayicon.h("&Recording");
         recordingItem.a(new RecordingToggleListener(context, recordingItem, frame));
         menu.a(recordingItem);

         final com.jeans.trayicon.h throttlingItem = new com.jeans.trayicon.h("&Throttling");
         throttlingItem.a(new ThrottlingToggleListener(context, throttlingItem));
         menu.a(throttlingItem);

         // These listeners are attached by property name on the proxy manager, so the recording
         // item, the icon and the throttling item also follow changes made outside the tray.
         context.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingIconListener(recordingItem, trayIcon));
         context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingListener(throttlingItem));

         // The tool is looked up by its cached class and cast to BreakpointsTool. Its current
         // state is passed to breakpointsItem.a before the item is added, and a
         // ToolActivityListener keeps it updated afterwards.
         BreakpointsTool tool = (BreakpointsTool) context.getTool(cachedBreakpointsToolClass != null ? cachedBreakpointsToolClass : (cachedBreakpointsToolClass = new BreakpointsTool[0].getClass().getComponentType()));
         final com.jeans.trayicon.h breakpointsItem = new com.jeans.trayicon.h("&Breakpoints");
         breakpointsItem.a(new BreakpointsToggleListener(tool, breakpointsItem));
         breakpointsItem.a(tool.isActive());
         menu.a(breakpointsItem);

         tool.addToolListener(new ToolActivityListener(breakpointsItem));

         menu.a(new com.jeans.trayicon.c());

         // The Windows proxy item is added only when WindowsProxy.isAvailable. The FirefoxProxy
         // item below is always added.
         if (WindowsProxy.isAvailable()) {
            final com.jeans.trayicon.h item = new com.jeans.trayicon.h("&Windows Proxy");
            item.a(WindowsProxy.isProxyEnabled());
            item.a(new WindowsProxyToggleListener(item));

            WindowsProxy.addPropertyChangeListener(new WindowsProxyListener(item));

            menu.a(item);
         }

         final com.jeans.trayicon.h item = new com.jeans.trayicon.h("Mozilla &Firefox Proxy");
         item.a(FirefoxProxy.isProxyEnabled());
         item.a(new FirefoxProxyToggleListener(item));
         FirefoxProxy.addPropertyChangeListener(new TrayIconEnabledListener(item));
         menu.a(item);

         menu.a(new com.jeans.trayicon.c());

         com.jeans.trayicon.f showItem = new com.jeans.trayicon.f("&Show");
         showItem.a(showListener);
         menu.a(showItem);

         com.jeans.trayicon.f hideItem = new com.jeans.trayicon.f("&Hide");
         hideItem.a(new HideFrameListener(frame));
         menu.a(hideItem);

         com.jeans.trayicon.f exitItem = new com.jeans.trayicon.f("&Exit");
         // Exit reuses the frame's quitAction.
         exitItem.a(frame.quitAction);
         menu.a(exitItem);

         trayIcon.setPopup(menu);
      } catch (TrayIconException ex) {
         ex.printStackTrace();
      } catch (InterruptedException ex) {
         ex.printStackTrace();
      }
   }

   public static void uninstall() {
      try {
         WindowsTrayIcon.cleanUp();
      } catch (Throwable e) {}
   }

   /**
    * Class objects cached on first use, each obtained from an empty array's component type.
    */
   private static Class cachedBreakpointsToolClass, cachedFrameClass;
}
