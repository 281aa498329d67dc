package com.xk72.charles.gui.lib;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Once the dialog has opened (and its components know their real sizes), packs it again and tells
 * it that it has been packed. Runs once.
 */
final class PackListener extends WindowAdapter {
	private PackAwareJDialog dialog;

	PackListener(PackAwareJDialog dialog) {
		this.dialog = dialog;
	}

	public final void windowOpened(WindowEvent e) {
		// Removed first, so packing again only happens on the first opening.
		dialog.removeWindowListener(this);
		PackAwareJDialog.access$300(dialog);
		dialog.packed();
	}
}
