package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JTabbedPane;

/**
 * Titles each tab after its frame and follows later title changes; a removed frame is no longer
 * followed.
 */
final class TabContainerListener implements ContainerListener {
	private JTabbedPane tabs;
	private TitleChangeListener titleListener = new TitleChangeListener(this);

	TabContainerListener(FrameTabPanel owner, JTabbedPane tabs) {
		this.tabs = tabs;
	}

	public final void componentAdded(ContainerEvent event) {
		Component child = event.getChild();
		if (child instanceof InternalFrameBase) {
			InternalFrameBase frame = (InternalFrameBase) child;
			updateTitle(frame, frame.getTitle());
			// Removed before being added, so a frame added again gets only one title listener.
			frame.removePropertyChangeListener(titleListener);
			frame.addPropertyChangeListener(titleListener);
		}
	}

	public final void componentRemoved(ContainerEvent event) {
		Component child = event.getChild();
		if (child instanceof InternalFrameBase) {
			((InternalFrameBase) child).removePropertyChangeListener(titleListener);
		}
	}

	final void updateTitle(InternalFrameBase frame, String title) {
		// The tab holds the frame's component rather than the frame. A frame that has no tab is
		// skipped.
		int index = tabs.indexOfComponent(frame.getComponent());
		if (index >= 0) {
			tabs.setTitleAt(index, title != null ? title : "");
		}
	}
}
