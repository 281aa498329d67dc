/*
 * Refreshes the main window whenever any tool is activated or deactivated, regardless of which
 * tool changed.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;

final class ToolActivationListener implements ToolListener {

    private CharlesFrame frame;

    ToolActivationListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public void toolActivated(Tool tool) {
        frame.refresh();
    }

    public void toolDeactivated(Tool tool) {
        frame.refresh();
    }
}
