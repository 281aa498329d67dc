package com.xk72.charles.gui.lib;

import java.awt.FlowLayout;
import java.awt.Image;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Shows several images side by side, such as the sizes held in one icon file.
 */
public class MultiImagePanel extends JPanel {
	public MultiImagePanel() {
		super(new FlowLayout(FlowLayout.CENTER));
	}

	/**
	 * The images replace any shown before.
	 */
	public void setImages(List images) {
		// Cleared first, so the new list replaces the old one; an empty list leaves the panel
		// empty.
		removeAll();
		for (Iterator it = images.iterator(); it.hasNext();) {
			ImagePanel panel = new ImagePanel();
			panel.setImage((Image) it.next());
			add(panel);
		}
		// Revalidate lays out the new children, and repaint clears the space of the removed ones.
		revalidate();
		repaint();
	}
}
