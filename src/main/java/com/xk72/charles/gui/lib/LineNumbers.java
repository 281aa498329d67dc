package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A row header for a scrolled text area that numbers its lines from 1. Used with line wrap off,
 * so that each line is one row.
 */
public class LineNumbers extends JComponent implements DocumentListener {
	/**
	 * Pixels left on each side of the numbers; the right one separates them from the text.
	 */
	private static final int MARGIN = 5;

	private JTextArea textArea;

	public LineNumbers(JTextArea textArea) {
		this.textArea = textArea;
		textArea.getDocument().addDocumentListener(this);
		// When the area is given another document, the listener moves from the old one to the new
		// one, so the numbers keep following the text shown.
		textArea.addPropertyChangeListener("document", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getOldValue() instanceof Document) {
					((Document) evt.getOldValue()).removeDocumentListener(LineNumbers.this);
				}
				LineNumbers.this.textArea.getDocument().addDocumentListener(LineNumbers.this);
				changed();
			}
		});
		setForeground(Color.gray);
	}

	private int rowHeight() {
		return getFontMetrics(textArea.getFont()).getHeight();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(textArea.getFont());
		// An empty area still counts as one line. The width always fits at least two digits: 5
		// lines are as wide as 2 digits, 1200 lines as 4.
		int digits = String.valueOf(Math.max(textArea.getLineCount(), 1)).length();
		Insets insets = textArea.getInsets();
		// The height matches the area's lines and insets, so the header scrolls in step with the
		// text.
		return new Dimension(fm.charWidth('0') * Math.max(digits, 2) + 2 * MARGIN, textArea.getLineCount() * fm.getHeight() + insets.top + insets.bottom);
	}

	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground() != null ? getBackground() : Color.white);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);

		g.setFont(textArea.getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		int height = rowHeight();
		int top = textArea.getInsets().top;
		int first = Math.max(0, (clip.y - top) / height);
		int last = Math.min(textArea.getLineCount() - 1, (clip.y + clip.height - top) / height);
		for (int line = first; line <= last; line++) {
			String number = String.valueOf(line + 1);
			// Numbers are right-aligned MARGIN pixels from the right edge, with the baseline one
			// ascent below the row's top.
			g.drawString(number, getWidth() - MARGIN - fm.stringWidth(number), top + line * height + fm.getAscent());
		}
	}

	private void changed() {
		revalidate();
		repaint();
	}

	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	/**
	 * An attribute change leaves the line count as it was.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
}
