/*
 * Stand-in for com.jeans.trayicon.g, the tray pop-up menu of the Windows tray icon library, which no
 * package registry serves (the program uses the library's short class and method names). It hands
 * on to java.awt.PopupMenu.
 */
package com.jeans.trayicon;

import java.awt.PopupMenu;

/**
 * The tray icon's pop-up menu.
 */
public class g {
    final PopupMenu popupMenu = new PopupMenu();

    /**
     * Adds an item or separator at the end of the menu.
     */
    public void a(f item) {
        if (item.menuItem == null) {
            popupMenu.addSeparator();
        } else {
            popupMenu.add(item.menuItem);
        }
    }
}
