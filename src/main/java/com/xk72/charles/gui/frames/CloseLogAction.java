package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Close action of a log panel: takes the panel off the main window's desktop. The log itself is
 * kept, so showing the panel again shows everything logged meanwhile.
 */
final class CloseLogAction extends AbstractAction {
	/**
	 * This action always closes this one frame and does not look up the selected frame.
	 */
	private final LogFrame frame;

	CloseLogAction(LogFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		CharlesFrame.getInstance().closeFrame(frame);
	}
}
