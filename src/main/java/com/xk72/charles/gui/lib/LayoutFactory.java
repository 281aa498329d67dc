package com.xk72.charles.gui.lib;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Builds the MigLayouts, borders and wrapped text labels that the settings panels, dialogs and
 * frames share, so that they all line up the same way.
 */
public final class LayoutFactory {
	/**
	 * One column that takes the whole width and grows with the container; used whenever a caller
	 * passes null columns.
	 */
	private static final String DEFAULT_COLUMNS = "[fill,grow]";

	private LayoutFactory() {
	}

	/**
	 * One component per row, filling the width. A nested layout has no insets of its own.
	 */
	public static MigLayout createLayout(String columns, boolean nested) {
		// "ins 0" drops the layout's own insets so that a nested panel adds no margin inside its
		// parent's.
		return new MigLayout(nested ? "wrap,fillx,ins 0" : "wrap,fillx", columns != null ? columns : DEFAULT_COLUMNS);
	}

	public static MigLayout createLayout() {
		return createLayout(null, false);
	}

	/**
	 * The layout of a settings panel: rows from the top, the last row taking the spare height.
	 */
	public static MigLayout createPanelLayout(String columns, boolean nested) {
		// Unlike createLayout, "fill" takes the spare height as well as the width.
		return new MigLayout(nested ? "wrap,fill,ins 0" : "wrap,fill", columns != null ? columns : DEFAULT_COLUMNS, "[]");
	}

	public static MigLayout createPanelLayout() {
		return createPanelLayout(null, false);
	}

	public static MigLayout createDefaultLayout() {
		return createPanelLayout(null, false);
	}

	/**
	 * Label and field pairs are laid out by the panel itself; this gives rows without insets.
	 */
	public static MigLayout createFormLayout() {
		return createLayout(null, true);
	}

	public static MigLayout createControlsLayout(String columns, boolean nested) {
		// Each row is followed by a unit gap; the outer form keeps only a right inset of one unit.
		return new MigLayout(nested ? "wrap,fillx,ins 0" : "wrap,fillx,ins 0 0 0 u", columns != null ? columns : DEFAULT_COLUMNS, "[]u");
	}

	public static MigLayout createDialogLayout(String columns, boolean nested) {
		// The first row grows and fills the height, and the second (the buttons) keeps its own
		// size; "ins dialog" uses the platform's dialog insets.
		return new MigLayout(nested ? "wrap,fill,ins 0" : "wrap,fill,ins dialog", columns != null ? columns : DEFAULT_COLUMNS, "[grow,fill][]");
	}

	/**
	 * Buttons in one row, pushed to the right.
	 */
	public static MigLayout createButtonBarLayout(String columns, boolean nested) {
		// The pushing gap before the column takes the spare width, which sends the buttons to the
		// right; nogrid lets them flow in one row.
		return new MigLayout(nested ? "ins 0,nogrid" : "ins 0,nogrid,fillx", columns != null ? columns : "push[]");
	}

	public static Border createTitledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	/**
	 * A read-only text area that wraps its text at word boundaries and looks like a label; a long
	 * text wraps into a paragraph 400 pixels wide until the layout gives it another width.
	 */
	public static JTextArea createTextArea(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFocusable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setBorder(null);
		area.setFont(UIManager.getFont("Label.font"));
		// Without a font the text can't be measured. For example, text 250 pixels wide wraps at
		// 251, and text 900 pixels wide wraps at 400.
		if (area.getFont() != null) {
			// The width it wraps at: the text's own, up to a paragraph's, instead of a narrow column
			area.setSize(Math.min(400, area.getFontMetrics(area.getFont()).stringWidth(text) + 1), Short.MAX_VALUE);
		}
		return area;
	}

	public static JTextArea createLabel(String text) {
		return createTextArea(text);
	}

	public static JTextArea createDescription(String text) {
		return createTextArea(text);
	}

	public static JTextArea createBlurb(String text) {
		return createTextArea(text);
	}

	public static JTextArea createHelpLabel(String text) {
		return createTextArea(text);
	}

	/**
	 * A note is a label in a smaller, grey font.
	 */
	public static JTextArea createNote(String text) {
		JTextArea area = createTextArea(text);
		if (area.getFont() != null) {
			// One point smaller, so a 13-point label font becomes 12.
			area.setFont(area.getFont().deriveFont(area.getFont().getSize2D() - 1));
		}
		area.setForeground(Color.gray);
		return area;
	}
}
