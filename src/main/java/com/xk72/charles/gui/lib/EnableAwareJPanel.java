/*
 * JPanel whose four constructors each register a ChildEnabler on the "enabled" property, so that
 * listener is told whenever setEnabled changes the panel's state.
 */
package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EnableAwareJPanel extends JPanel {
	public EnableAwareJPanel() {
		initEnabledListener();
	}

	public EnableAwareJPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		initEnabledListener();
	}

	public EnableAwareJPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		initEnabledListener();
	}

	public EnableAwareJPanel(LayoutManager layout) {
		super(layout);
		initEnabledListener();
	}

	private void initEnabledListener() {
		addPropertyChangeListener("enabled", new ChildEnabler(this));
	}
}
