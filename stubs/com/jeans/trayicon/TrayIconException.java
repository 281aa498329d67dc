/*
 * Stand-in for com.jeans.trayicon.TrayIconException of the Windows tray icon library, which no
 * package registry serves. Only what the program uses is here.
 */
package com.jeans.trayicon;

/**
 * Thrown when the system tray cannot be used.
 */
public class TrayIconException extends Exception {
    public TrayIconException(String message) {
        super(message);
    }
}
