package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Opens the close menu for the tab under the mouse on a popup click.
 */
final class TabMouseListener extends MouseAdapter {
	private FrameTabPanel owner;

	TabMouseListener(FrameTabPanel owner) {
		this.owner = owner;
	}

	/**
	 * Some platforms signal a popup on press and others on release, so both are checked.
	 */
	public final void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	public final void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		int index = owner.tabs.indexAtLocation(e.getX(), e.getY());
		TabbedDesktopPane desktop = (TabbedDesktopPane) SwingUtilities.getAncestorOfClass(TabbedDesktopPane.class, owner.tabs);
		// The tab index is used as an index into the frames, which relies on the tabs being in
		// frame order. Nothing is shown outside a TabbedDesktopPane.
		if (index >= 0 && index < owner.getFrames().size() && desktop != null) {
			InternalFrameBase frame = (InternalFrameBase) owner.getFrames().get(index);
			new TabbedDesktopPane$TabPopupMenu(desktop, frame).show(owner.tabs, e.getX(), e.getY());
		}
	}
}
