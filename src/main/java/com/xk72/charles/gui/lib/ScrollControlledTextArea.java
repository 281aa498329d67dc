package com.xk72.charles.gui.lib;

import javax.swing.JTextArea;

/**
 * A text area that shows the start of new text rather than scrolling to where the caret was.
 */
public class ScrollControlledTextArea extends JTextArea {
	public void setText(String text) {
		super.setText(text);
		// The caret moves to the start, so the view scrolls to the top of the new text.
		setCaretPosition(0);
	}
}
