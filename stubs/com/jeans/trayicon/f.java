/*
 * Stand-in for com.jeans.trayicon.f, a tray menu item of the Windows tray icon library, which no
 * package registry serves (the program uses the library's short class and method names). It hands
 * on to java.awt.MenuItem.
 */
package com.jeans.trayicon;

import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * A tray menu item that runs its listeners when chosen. A '&amp;' in the label marks the mnemonic
 * and is not shown.
 */
public class f {
    final MenuItem menuItem;

    public f(String label) {
        this(new MenuItem(label.replace("&", "")));
    }

    f(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public void a(ActionListener listener) {
        menuItem.addActionListener(listener);
    }
}
