/*
 * Switches proxy throttling to match the toolbar toggle button.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottleToggleListener implements ItemListener {
    private CharlesContext context;
    private CharlesToolbar toolbar;

    ThrottleToggleListener(CharlesToolbar charlesToolbar, CharlesContext charlesContext) {
        context = charlesContext;
    }

    public final void itemStateChanged(ItemEvent event) {
        if(event.getStateChange() == ItemEvent.SELECTED){
            // Enables throttling only when it is off, so selection caused by an outside change
            // does not set it again.
            if(!context.getProxyManager().isThrottling())
                context.getProxyManager().setThrottling(true);
        }
        else
            context.getProxyManager().setThrottling(false);
    }
}
