package com.xk72.charles.gui.lib;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A popup showing a value in full in a read-only text area, at a point of a component. Long
 * values scroll.
 */
public final class ValuePopup {
	private static final int MAX_WIDTH = 500;
	private static final int MAX_HEIGHT = 300;

	private ValuePopup() {
	}

	public static void show(Object value, Point p, JComponent component) {
		if (value == null) {
			return;
		}
		JTextArea text = new JTextArea(value.toString());
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		ComponentStyler.style(text);

		JScrollPane scroll = new JScrollPane(text);
		Dimension size = text.getPreferredSize();
		scroll.setPreferredSize(new Dimension(Math.min(size.width + 20, MAX_WIDTH), Math.min(size.height + 10, MAX_HEIGHT)));

		JPopupMenu popup = new JPopupMenu();
		popup.add(scroll);
		popup.show(component, p.x, p.y);
		text.requestFocusInWindow();
	}
}
