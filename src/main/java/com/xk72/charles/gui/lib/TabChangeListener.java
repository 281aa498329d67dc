package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the panel's selected frame in step with the selected tab while the frames are tabbed.
 */
final class TabChangeListener implements ChangeListener {
	private FrameTabPanel owner;

	TabChangeListener(FrameTabPanel owner) {
		this.owner = owner;
	}

	public final void stateChanged(ChangeEvent event) {
		// With no tabs, the selected index is -1, and nothing is passed on.
		if (owner.tabs.getTabCount() > 0) {
			owner.setSelectedIndex(owner.tabs.getSelectedIndex());
		}
	}
}
