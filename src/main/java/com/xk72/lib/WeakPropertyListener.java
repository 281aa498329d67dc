package com.xk72.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Passes property changes on to a listener that it holds only weakly, so a long-lived source (the
 * configuration) does not keep a window or view alive. Once the listener is collected, events are
 * dropped.
 */
public class WeakPropertyListener implements PropertyChangeListener {
    /**
     * The caller must keep the delegate referenced elsewhere. One created only for this wrapper
     * can be collected at once.
     */
    private WeakReference delegate;

    public WeakPropertyListener(PropertyChangeListener delegate) {
        this.delegate = new WeakReference(delegate);
    }

    public void propertyChange(PropertyChangeEvent event) {
        PropertyChangeListener listener = (PropertyChangeListener) delegate.get();
        if (listener != null) {
            listener.propertyChange(event);
        }
    }
}
