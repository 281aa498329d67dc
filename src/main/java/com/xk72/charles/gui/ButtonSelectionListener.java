/*
 * Keeps a button's selected state in step with a bound boolean property, so the button follows
 * changes made outside the toolbar.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class ButtonSelectionListener implements PropertyChangeListener {
    private AbstractButton button;
    private CharlesToolbar toolbar;

    ButtonSelectionListener(CharlesToolbar charlesToolbar, AbstractButton abstractButton) {
        button = abstractButton;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        // The new value must be a non-null Boolean, or this cast or unboxing throws.
        button.setSelected(((Boolean)event.getNewValue()).booleanValue());
    }
}
