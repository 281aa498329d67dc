/*
 * Supplies a Swing look and feel whose defaults are a copy of the current look and feel's defaults
 * with every font resource swapped for one plain 11-point font, and labels given a bold 11-point
 * dialog font.
 */
package com.xk72.charles.gui;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class CharlesLookAndFeel extends LookAndFeel {
    public String getDescription() {
        return "Look and Feel for Charles";
    }

    public String getID() {
        return "charles";
    }

    public String getName() {
        return "Charles Look and Feel";
    }

    public UIDefaults getDefaults() {
        // Cloning lets the defaults be edited here without changing the installed look and feel's
        // own table.
        UIDefaults defaults = (UIDefaults) UIManager.getLookAndFeelDefaults().clone();

        // replace every font resource with the default font
        final FontUIResource defaultFont = new FontUIResource("Arial,Sans-serif", Font.PLAIN, 11);
        for (Enumeration keys = defaults.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            Object value = defaults.get(key);
            if (value instanceof FontUIResource)
                defaults.put(key, defaultFont);
        }
        // Set after the loop so the bold label font is not replaced by the plain default.
        defaults.put("Label.font", new FontUIResource(Font.DIALOG, Font.BOLD, 11));

        return defaults;
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return true;
    }
}
