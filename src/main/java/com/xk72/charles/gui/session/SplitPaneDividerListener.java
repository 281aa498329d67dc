/*
 * Property listener that saves the split pane's divider position to the user-interface
 * configuration whenever it changes. Horizontal and vertical orientations use separate keys, so
 * each layout keeps its own position.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SplitPaneDividerListener implements PropertyChangeListener {
    private UserInterfaceConfiguration configuration;
    private AbstractSessionFrame frame;

    SplitPaneDividerListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
        this.frame = frame;
        this.configuration = configuration;
    }

    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        int i;
        // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT (side by side); any other value is stored
        // as the vertical location.
        if (frame.splitPane.getOrientation() == 1) {
            // The new value is read as a Number, so any boxed numeric type is accepted.
            i = ((Number) propertychangeevent.getNewValue()).intValue();
            configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.horizontal", i);
        } else {
            i = ((Number) propertychangeevent.getNewValue()).intValue();
            configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.vertical", i);
        }
    }
}
