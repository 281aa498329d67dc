/*
 * Switches a tool on or off from a checkable item's state: a selection activates the tool, and any
 * other state change deactivates it.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.Tool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ToolItemListener implements ItemListener {
    private Tool tool;
    private Object owner;

    ToolItemListener(Object owner, Tool tool) {
        this.tool = tool;
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            tool.activate(true);
        } else {
            tool.activate(false);
        }
    }
}
