/*
 * Stand-in for com.jeans.trayicon.c, the tray menu separator of the Windows tray icon library, which
 * no package registry serves (the program uses the library's short class names).
 */
package com.jeans.trayicon;

/**
 * A separator line in the tray menu.
 */
public class c extends f {
    public c() {
        super((java.awt.MenuItem) null);
    }
}
