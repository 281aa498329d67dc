/*
 * JDialog whose pack also registers a window listener holding the dialog, with an empty packed()
 * method that subclasses can override.
 */
package com.xk72.charles.gui.lib;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;

import javax.swing.JDialog;

/**
 * A JDialog extension that notifies subclasses when it has been packed
 */
public class PackAwareJDialog extends JDialog {
	public PackAwareJDialog() {
	}

	public PackAwareJDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public PackAwareJDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public PackAwareJDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public PackAwareJDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public PackAwareJDialog(Dialog owner) {
		super(owner);
	}

	public PackAwareJDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public PackAwareJDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public PackAwareJDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public PackAwareJDialog(Frame owner, String title) {
		super(owner, title);
	}

	public PackAwareJDialog(Frame owner) {
		super(owner);
	}

	public void pack() {
		super.pack();

		// Runs after the real pack, so the listener is registered on a dialog that is already
		// sized; every pack call registers another listener.
		addWindowListener(new PackListener(this));
	}

	/**
	 * Empty by default; subclasses override it to react to packing.
	 */
	protected void packed() {

	}

	/**
	 * Lets the window listener run JDialog's own pack on the given dialog.
	 */
	static void access$300(PackAwareJDialog dialog) {
		dialog.superPack();
	}

	private void superPack() {
		// Calls JDialog's pack directly, bypassing the override above, so no further window
		// listener is added.
		super.pack();
	}
}
