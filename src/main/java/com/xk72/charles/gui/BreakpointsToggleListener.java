/*
 * Drives the breakpoints tool from a toolbar toggle button, turning the tool on when the button
 * becomes selected and off on any other state change.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsToggleListener implements ItemListener {
    private BreakpointsTool tool;
    private CharlesToolbar toolbar;

    BreakpointsToggleListener(CharlesToolbar charlesToolbar, BreakpointsTool breakpointsTool) {
        tool = breakpointsTool;
    }

    public final void itemStateChanged(ItemEvent event) {
        if(event.getStateChange() == ItemEvent.SELECTED)
            tool.activate(true);
        else
            tool.activate(false);
    }
}
