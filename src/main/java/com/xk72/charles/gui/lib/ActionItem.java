package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A shared menu and toolbar action that does what the selected frame's action (the delegate)
 * does. It is enabled only while it has an enabled delegate.
 */
public class ActionItem extends AbstractAction implements PropertyChangeListener {
	private Action delegate;

	public ActionItem(String name, String description) {
		super(name);
		putValue(Action.SHORT_DESCRIPTION, description);
		// The item starts disabled, so it does nothing until a delegate is set.
		setEnabled(false);
	}

	/**
	 * Points this item at another action, or at none.
	 */
	public void setDelegate(Action delegate) {
		// Stop listening to the old delegate first, otherwise its enabled changes would keep
		// reaching this item after the switch.
		if (this.delegate != null) {
			this.delegate.removePropertyChangeListener(this);
		}
		this.delegate = delegate;
		if (delegate != null) {
			delegate.addPropertyChangeListener(this);
			setEnabled(delegate.isEnabled());
		} else {
			setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// The delegate's state is checked again here in case the delegate was disabled before this
		// item's state caught up.
		if (delegate != null && delegate.isEnabled()) {
			delegate.actionPerformed(e);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("enabled".equals(evt.getPropertyName())) {
			// The current delegate is read rather than the event source, so a late event from an
			// earlier delegate still gives the right state.
			setEnabled(delegate != null && delegate.isEnabled());
		}
	}
}
