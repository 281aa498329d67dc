package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows one image in the middle of the panel, with its size below; data that is no image the
 * platform can decode shows a message instead.
 */
public class ImagePanel extends JPanel {
	private JLabel label = new JLabel();

	public ImagePanel() {
		super(new BorderLayout());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		add(label, BorderLayout.CENTER);
	}

	public void setImage(Image image) {
		setIcon(new ImageIcon(image));
	}

	/**
	 * The encoded image (GIF, JPEG, PNG...), decoded here.
	 */
	public void setImage(byte[] data) {
		// ImageIcon waits for the data to load, so the size check below sees the final width and
		// height.
		setIcon(new ImageIcon(data));
	}

	private void setIcon(ImageIcon icon) {
		// Data that cannot be decoded gives a width or height of 0 or less, which is shown as the
		// message.
		if (icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
			label.setIcon(icon);
			// For example, this gives "640 x 480".
			label.setText(icon.getIconWidth() + " x " + icon.getIconHeight());
		} else {
			label.setIcon(null);
			label.setText("The image could not be shown.");
		}
	}
}
