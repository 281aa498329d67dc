/*
 * Settings panel for a simple filter tool. It reads and writes the tool's selected-hosts
 * configuration and adds nothing after the mode panel. Only when the base save succeeds does it
 * call the tool's update, which adds, refreshes or removes the filter.
 */
package com.xk72.charles.tools;

import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

class AbstractSimpleFilterTool$MySettingsPanel extends SelectedHostsToolSettingsPanel {
	final AbstractSimpleFilterTool tool;

	public AbstractSimpleFilterTool$MySettingsPanel(AbstractSimpleFilterTool tool, String title, String blurb) {
		super(title, blurb);
		this.tool = tool;
		init();
	}

	protected void afterModePanel() {
		// do nothing
	}

	protected SelectedHostsToolConfiguration getConfiguration() {
		return (SelectedHostsToolConfiguration) tool.getConfiguration();
	}

	public boolean save() {
		if (super.save()) {
			tool.update();
			return true;
		} else {
			return false;
		}

	}

	public String getHelp() {
		return tool.getHelp();
	}
}
