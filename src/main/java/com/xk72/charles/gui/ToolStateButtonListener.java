/*
 * Mirrors a tool's activation events onto a button's selected state.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;

import javax.swing.AbstractButton;

final class ToolStateButtonListener implements ToolListener {
    private AbstractButton button;
    private CharlesToolbar toolbar;

    ToolStateButtonListener(CharlesToolbar charlesToolbar, AbstractButton b) {
        button = b;
    }

    /**
     * The tool argument is not checked, so the button follows every tool this listener is
     * registered with.
     */
    public final void toolActivated(Tool tool) {
        button.setSelected(true);
    }

    public final void toolDeactivated(Tool tool) {
        button.setSelected(false);
    }
}
