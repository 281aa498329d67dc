package com.xk72.charles.gui.lib;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

/**
 * Finds the frame that a dialog or message box should belong to: the frame of the active window,
 * else the first frame that is showing, else none.
 */
public final class DialogOwners {
	private DialogOwners() {
	}

	public static Frame getOwner() {
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// The owner chain is walked up, so a message raised from inside a dialog belongs to the
		// frame beneath it.
		while (window != null) {
			if (window instanceof Frame) {
				return (Frame) window;
			}
			window = window.getOwner();
		}

		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			// This is the fallback when no window of the program is active.
			if (frames[i].isShowing()) {
				return frames[i];
			}
		}
		return null;
	}
}
