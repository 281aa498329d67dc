package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.JCheckBox;

/**
 * The rewrite tool's mode boxes: the enabled box of every tool plus a box that prints each rule's
 * work to the console.
 */
final class ToolModePanel extends com.xk72.charles.tools.gui.ToolModePanel {
	private JCheckBox debuggingBox;

	ToolModePanel(RewriteTool$MySettingsPanel settingsPanel) {
		super(settingsPanel.getTitle(), ENABLED_DISABLED);
		debuggingBox = new JCheckBox("Debug in console");
		// The box sits indented under the enabled box.
		panel.add(debuggingBox, "gap indent");
		// The debug box is tethered like the sets table, so it follows the tool's enabled state.
		tether(debuggingBox, false);
	}

	public boolean isDebugging() {
		return debuggingBox.isSelected();
	}

	public void setDebugging(boolean debugging) {
		debuggingBox.setSelected(debugging);
	}

	/**
	 * The sets table, and with it its buttons, is usable only while the tool is enabled.
	 */
	public void tether(AddRemoveTableHelper tablePanel) {
		tether(tablePanel.getTable(), false);
	}
}
