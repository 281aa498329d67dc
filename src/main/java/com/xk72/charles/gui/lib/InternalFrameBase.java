package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * A frame shown on the tabbed desktop: it has a title, can be closed (its listeners may veto) and
 * gives the component to show. It is the target of the shared actions while it is selected.
 */
public interface InternalFrameBase extends Command {
	public String getTitle();

	/**
	 * A listener can refuse the close with PropertyVetoException; the frame then stays open.
	 */
	public void setClosed(boolean closed) throws PropertyVetoException;

	public Component getComponent();

	/**
	 * Listeners hear "closed" among other properties, and that property is what takes the frame
	 * off the tab panel.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);
}
