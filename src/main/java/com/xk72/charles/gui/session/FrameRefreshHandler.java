/*
 * Property-change handler that re-lays-out a session frame on any change event it receives. The
 * frame is passed to the base class at construction, and handlePropertyChange receives an object
 * that it casts back to AbstractSessionFrame before calling updateLayout.
 */
package com.xk72.charles.gui.session;

import com.xk72.lib.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;

final class FrameRefreshHandler extends WeakPropertyChangeListener {
    FrameRefreshHandler(AbstractSessionFrame sessionframe) {
        super(sessionframe);
    }

    private static void refreshFrame(AbstractSessionFrame frame) {
        frame.updateLayout();
    }

    public final void handlePropertyChange(Object obj, PropertyChangeEvent propertychangeevent) {
        AbstractSessionFrame frame = (AbstractSessionFrame) obj;
        frame.updateLayout();
    }
}
