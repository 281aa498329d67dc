/*
 * Stand-in for com.jeans.trayicon.h, a tray check-box menu item of the Windows tray icon library,
 * which no package registry serves (the program uses the library's short class and method names).
 * It hands on to java.awt.CheckboxMenuItem.
 */
package com.jeans.trayicon;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A tray menu item with a check mark; choosing it runs its action listeners, which set the mark.
 */
public class h extends f {
    public h(String label) {
        super(new CheckboxMenuItem(label.replace("&", "")));
    }

    /**
     * Sets the check mark.
     */
    public void a(boolean checked) {
        ((CheckboxMenuItem) menuItem).setState(checked);
    }

    public void a(final ActionListener listener) {
        ((CheckboxMenuItem) menuItem).addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                listener.actionPerformed(new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED, menuItem.getLabel()));
            }
        });
    }
}
