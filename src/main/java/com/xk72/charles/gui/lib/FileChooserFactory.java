package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Makes file choosers that open in the directory the user last went to in any of them.
 */
public final class FileChooserFactory {
	/**
	 * This value is shared by all choosers and read only when a chooser is made. While it is null,
	 * a chooser opens in the user's default directory.
	 */
	private static File lastDirectory;

	private FileChooserFactory() {
	}

	public static JFileChooser create() {
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Directory changes whose new value is not a File are ignored.
				if (evt.getNewValue() instanceof File) {
					lastDirectory = (File) evt.getNewValue();
				}
			}
		});
		return chooser;
	}
}
