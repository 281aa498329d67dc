/*
 * Context menu for a desktop tab offering Close, Close Others and Close All, each forwarding to
 * the TabbedDesktopPane for the frame the menu was built for.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class TabbedDesktopPane$TabPopupMenu extends JPopupMenu {
	final TabbedDesktopPane desktop;

	public TabbedDesktopPane$TabPopupMenu(final TabbedDesktopPane desktop, final InternalFrameBase frame) {
		super();

		this.desktop = desktop;

		// The anonymous actions use the captured constructor parameters rather than the desktop
		// field.
		add(new AbstractAction("Close") {
			public final void actionPerformed(ActionEvent event) {
				desktop.closeFrame(frame);
			}
		});

		add(new AbstractAction("Close Others") {
			public final void actionPerformed(ActionEvent event) {
				desktop.closeOthers(frame);
			}
		});

		add(new AbstractAction("Close All") {
			public final void actionPerformed(ActionEvent event) {
				desktop.closeAll();
			}
		});
	}
}
