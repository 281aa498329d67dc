package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Clear action of a log panel: empties the text shown.
 */
final class ClearLogAction extends AbstractAction {
	private final LogFrame frame;

	ClearLogAction(LogFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		// The pane's lock is held while clearing, so writers that lock the same pane cannot
		// interleave with it.
		synchronized (frame.logPane) {
			frame.logPane.setText("");
		}
	}
}
