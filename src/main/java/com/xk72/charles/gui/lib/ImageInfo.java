package com.xk72.charles.gui.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the width and height of an image from the start of its data without decoding the
 * pixels.
 */
public class ImageInfo {
	private InputStream input;
	private int width;
	private int height;

	public void setInput(InputStream input) {
		this.input = input;
	}

	/**
	 * Whether the input is an image in a format the platform knows; when it is, the width and
	 * height are read.
	 */
	public boolean check() {
		// A failed check leaves the width and height from the last successful check.
		if (input == null) {
			return false;
		}
		ImageInputStream in = null;
		try {
			in = ImageIO.createImageInputStream(input);
			// createImageInputStream returns null when no stream provider fits the input.
			if (in == null) {
				return false;
			}
			Iterator readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return false;
			}
			// Only the first reader that claims the format is tried.
			ImageReader reader = (ImageReader) readers.next();
			try {
				reader.setInput(in);
				// Index 0 is the first image; any further images in the data are not read.
				width = reader.getWidth(0);
				height = reader.getHeight(0);
				return true;
			} finally {
				// The reader is released even if reading the size throws.
				reader.dispose();
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					// Closing this image stream does not close the InputStream that was passed in;
					// that stream stays the caller's.
					in.close();
				} catch (IOException e) {
					// nothing more to read
				}
			}
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
