package com.xk72.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * A property change listener that acts on a target object held only weakly; subclasses handle the
 * event with the target. Once the target is collected, events are dropped.
 */
public abstract class WeakPropertyChangeListener implements PropertyChangeListener {
    /**
     * This listener stays registered after the target is gone; only its handling stops.
     */
    private WeakReference target;

    public WeakPropertyChangeListener(Object target) {
        this.target = new WeakReference(target);
    }

    public final void propertyChange(PropertyChangeEvent event) {
        // The target is fetched once per event, so it cannot be collected between the check and
        // the handling call.
        Object obj = target.get();
        if (obj != null) {
            handlePropertyChange(obj, event);
        }
    }

    public abstract void handlePropertyChange(Object target, PropertyChangeEvent event);
}
