package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Takes a frame off the panel once it has closed.
 */
final class FramePropertyListener implements PropertyChangeListener {
	private FrameTabPanel owner;

	FramePropertyListener(FrameTabPanel owner) {
		this.owner = owner;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		// Only a change of "closed" to true counts. The contains check stops a frame that was
		// already taken off from being removed twice.
		if ("closed".equals(event.getPropertyName()) && Boolean.TRUE.equals(event.getNewValue())) {
			InternalFrameBase frame = (InternalFrameBase) event.getSource();
			if (owner.getFrames().contains(frame)) {
				owner.removeFrame(frame);
			}
		}
	}
}
