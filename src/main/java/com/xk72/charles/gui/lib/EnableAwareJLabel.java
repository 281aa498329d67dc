package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * A label for a field that greys out when the field is disabled.
 */
public class EnableAwareJLabel extends JLabel {
	public EnableAwareJLabel(String text, final Component labelFor) {
		super(text);
		setLabelFor(labelFor);
		// The state is copied once here because the listener only hears later changes.
		setEnabled(labelFor.isEnabled());
		labelFor.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setEnabled(labelFor.isEnabled());
			}
		});
	}
}
