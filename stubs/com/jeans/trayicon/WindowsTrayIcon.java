/*
 * Stand-in for com.jeans.trayicon.WindowsTrayIcon of the Windows tray icon library, which no package
 * registry serves. Only the members the program calls are here; they hand on to java.awt.SystemTray
 * and java.awt.TrayIcon where the platform supports a tray.
 */
package com.jeans.trayicon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;

/**
 * An icon in the system tray with a tool tip, a click action and a pop-up menu.
 */
public class WindowsTrayIcon {
    private final TrayIcon trayIcon;

    /**
     * Fails when the platform has no system tray.
     */
    public static void initTrayIcon(String appName) throws TrayIconException {
        if (!SystemTray.isSupported()) {
            throw new TrayIconException("The system tray is not supported on this platform");
        }
    }

    public static void cleanUp() {
        if (SystemTray.isSupported()) {
            TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
            for (int i = 0; i < icons.length; i++) {
                SystemTray.getSystemTray().remove(icons[i]);
            }
        }
    }

    public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
        if (!SystemTray.isSupported()) {
            throw new TrayIconException("The system tray is not supported on this platform");
        }
        trayIcon = new TrayIcon(image);
        trayIcon.setImageAutoSize(true);
    }

    public void setImage(Image image, int width, int height) throws TrayIconException, InterruptedException {
        trayIcon.setImage(image);
    }

    /**
     * Shows the icon in the tray or takes it out.
     */
    public void setVisible(boolean visible) throws TrayIconException {
        try {
            if (visible) {
                SystemTray.getSystemTray().add(trayIcon);
            } else {
                SystemTray.getSystemTray().remove(trayIcon);
            }
        } catch (AWTException e) {
            throw new TrayIconException(e.toString());
        }
    }

    public void setToolTipText(String tip) {
        trayIcon.setToolTip(tip);
    }

    public void addActionListener(ActionListener listener) {
        trayIcon.addActionListener(listener);
    }

    public void setPopup(g menu) {
        trayIcon.setPopupMenu(menu.popupMenu);
    }
}
