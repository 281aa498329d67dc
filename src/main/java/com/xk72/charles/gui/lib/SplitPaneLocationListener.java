/*
 * Property listener that stores each new value reported to it, as an int, in the user interface
 * configuration under the name it was built with.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SplitPaneLocationListener implements PropertyChangeListener {
	private String propertyName;
	private MemoryJSplitPane pane;

	SplitPaneLocationListener(MemoryJSplitPane memoryJSplitPane, String string) {
		propertyName = string;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		// The event's new value must be a Number, or the cast fails.
		CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setIntProperty(propertyName, ((Number) evt.getNewValue()).intValue());
	}
}
