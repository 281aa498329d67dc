/*
 * Clears the right side of the settings screen when the mode panel reports the tool disabled,
 * replacing the set editor with an empty panel; showRightPanel saves that editor first. Turning
 * the tool back on changes nothing until a set is selected again.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.LayoutFactory;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToolEnabledListener implements ChangeListener {
    private RewriteTool tool;
    private RewriteTool$MySettingsPanel settingsPanel;

    ToolEnabledListener(RewriteTool$MySettingsPanel settingsPanel, RewriteTool tool) {
        this.settingsPanel = settingsPanel;
    }

    public final void stateChanged(ChangeEvent e) {
        if(!settingsPanel.pMode.isEnabled()) {
            RewriteTool$MySettingsPanel.access$500(settingsPanel, new JPanel(LayoutFactory.createPanelLayout(null, false)));
        }
    }
}
