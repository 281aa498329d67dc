/*
 * Swing action that disposes the JDialog it was built with whenever it fires, closing that dialog.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

final class DialogUtilsClosure extends AbstractAction {
	final JDialog dialog;

	DialogUtilsClosure(JDialog jdialog) {
		super();
		dialog = jdialog;
	}

	public final void actionPerformed(ActionEvent event) {
		dialog.dispose();
	}
}
