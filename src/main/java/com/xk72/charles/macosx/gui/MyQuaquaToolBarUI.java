/*
 * Swing toolbar delegate for the Quaqua look and feel that keeps the library's non-rollover border
 * handling, then gives each toggle button a ToggleButtonBorder wrapped as a background border.
 */
package com.xk72.charles.macosx.gui;

import ch.randelshofer.quaqua.QuaquaToolBarUI;
import ch.randelshofer.quaqua.border.BackgroundBorderUIResource;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.plaf.ComponentUI;

public class MyQuaquaToolBarUI extends QuaquaToolBarUI {
    /**
     * Each call returns a new delegate, so toolbars share no delegate state.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MyQuaquaToolBarUI();
    }

    protected void setBorderToNonRollover(Component c) {
        super.setBorderToNonRollover(c);
        if (c instanceof JToggleButton) {
            JToggleButton jb = (JToggleButton) c;
            jb.setBorder(new BackgroundBorderUIResource(
                    new ToggleButtonBorder()
            ));
        }
    }
}
