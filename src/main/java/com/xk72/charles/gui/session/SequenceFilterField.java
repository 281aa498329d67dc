/*
 * Filter text field that a horizontal Box can stretch to any width but never above its preferred
 * height.
 */
package com.xk72.charles.gui.session;

import java.awt.Dimension;

import javax.swing.JTextField;

final class SequenceFilterField extends JTextField {

    final AbstractSessionFrame frame;

    private Dimension maximumSize;

    SequenceFilterField(AbstractSessionFrame frame, int columns) {
        super(columns);
        this.frame = frame;
        maximumSize = new Dimension(Short.MAX_VALUE, 0);
    }

    /**
     * Returns one reused Dimension, updating only its height on each call.
     */
    public final Dimension getMaximumSize() {
        Dimension prefSize = getPreferredSize();
        maximumSize.height = prefSize.height;
        return maximumSize;
    }

}
