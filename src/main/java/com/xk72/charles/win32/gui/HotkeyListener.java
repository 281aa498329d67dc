/*
 * Callback handed to Win32HotkeyUtils.installHotkeys and called with a hotkey id.
 */
package com.xk72.charles.win32.gui;

public interface HotkeyListener {
   void onHotkey(int id);
}
