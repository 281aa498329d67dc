package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Gives every component inside a panel the panel's enabled state.
 */
final class ChildEnabler implements PropertyChangeListener {
	private Container container;

	ChildEnabler(Container container) {
		this.container = container;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		// The panel's state is forced onto every descendant, so a field that was disabled on its
		// own is enabled again along with the panel.
		setEnabled(container, container.isEnabled());
	}

	private static void setEnabled(Container parent, boolean enabled) {
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			children[i].setEnabled(enabled);
			// Every Swing component is a Container, so the recursion walks the whole tree,
			// including fields inside inner panels.
			if (children[i] instanceof Container) {
				setEnabled((Container) children[i], enabled);
			}
		}
	}
}
