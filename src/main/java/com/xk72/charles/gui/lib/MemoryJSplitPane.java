package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import javax.swing.JSplitPane;

/**
 * A split pane that remembers where the user put its divider, in the user interface
 * configuration under a name of its own.
 */
public class MemoryJSplitPane extends JSplitPane {
	public MemoryJSplitPane(int orientation, String propertyName, int defaultLocation) {
		super(orientation);
		// The remembered location, or defaultLocation when none has been stored under
		// propertyName.
		setDividerLocation(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getIntProperty(propertyName, defaultLocation));
		// Stores every later divider move under the same name.
		addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new SplitPaneLocationListener(this, propertyName));
	}
}
