/*
 * Property-change handler that copies sequence settings into a session frame. The autoScroll
 * property sets the frame's auto-scroll flag. The sequence.filterRegex property sets its regex
 * flag and schedules an update. The sequence.maxTransactions property sets the sequence cache's
 * limit. Any other property name is ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.lib.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;

final class SequenceSettingHandler extends WeakPropertyChangeListener {
    SequenceSettingHandler(AbstractSessionFrame frame) {
        super(frame);
    }

    /**
     * Uses the same property-name dispatch as handlePropertyChange but takes the frame directly.
     */
    private static void applySetting(AbstractSessionFrame frame, PropertyChangeEvent event) {
        if (event.getPropertyName().equals("autoScroll")) {
            frame.autoScrollSequence = (Boolean) event.getNewValue();
        } else if (event.getPropertyName().equals("sequence.filterRegex")) {
            frame.sequenceFilterRegex = (Boolean) event.getNewValue();
            frame.scheduleUpdate();
        } else if (event.getPropertyName().equals("sequence.maxTransactions")) {
            SessionNodeCache cache = (SessionNodeCache) frame.sequenceNav.getCache();
            cache.setLimit(((Integer) event.getNewValue()).intValue());
        }
    }

    /**
     * The object argument is cast to AbstractSessionFrame, so this handler must be built with a
     * frame.
     */
    public final void handlePropertyChange(Object obj, PropertyChangeEvent propertychangeevent) {
        AbstractSessionFrame frame = (AbstractSessionFrame) obj;
        PropertyChangeEvent event = propertychangeevent;
        if (event.getPropertyName().equals("autoScroll")) {
            // The new value is unboxed from Boolean, so the event must carry a non-null Boolean.
            frame.autoScrollSequence = (Boolean) event.getNewValue();
        } else if (event.getPropertyName().equals("sequence.filterRegex")) {
            frame.sequenceFilterRegex = (Boolean) event.getNewValue();
            frame.scheduleUpdate();
        } else if (event.getPropertyName().equals("sequence.maxTransactions")) {
            SessionNodeCache cache = (SessionNodeCache) frame.sequenceNav.getCache();
            // The Integer is unboxed and becomes the cache's cap; for example, a new value of 500
            // sets the limit to 500.
            cache.setLimit(((Integer) event.getNewValue()).intValue());
        }
    }
}
