package com.xk72.charles.macosx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;

/**
 * Border for tool bar toggle buttons: a rounded outline, with the inside shaded while the button is
 * selected or pressed.
 */
public class ToggleButtonBorder extends AbstractBorder {
    private static final Color OUTLINE = new Color(0x99, 0x99, 0x99);
    /**
     * Black at alpha 0x30 (48 of 255), so the shade darkens whatever lies behind the button.
     */
    private static final Color SELECTED = new Color(0, 0, 0, 0x30);

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (c instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) c;
            // An idle button draws nothing but keeps its 3-pixel insets, so toggling never changes
            // its size.
            if (button.isSelected() || button.getModel().isPressed()) {
                g.setColor(SELECTED);
                // The fill is inset by 1 so the outline drawn after it covers the edge.
                // drawRoundRect covers width+1 pixels, hence width - 1.
                g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 6, 6);
                g.setColor(OUTLINE);
                g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
            }
        }
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(3, 3, 3, 3);
    }

    /**
     * Keep in step with the other overload's 3.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = insets.left = insets.bottom = insets.right = 3;
        return insets;
    }
}
