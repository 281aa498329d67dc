package com.xk72.lib;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle that reads from another bundle and answers a missing key with the key itself,
 * so a missing string shows as its key instead of failing.
 */
public class DelegatingResourceBundle extends ResourceBundle {
    private ResourceBundle delegate;

    public DelegatingResourceBundle(ResourceBundle delegate) {
        this.delegate = delegate;
    }

    protected Object handleGetObject(String key) {
        try {
            // getObject searches the delegate's own parents first. Only a key missing from that
            // whole chain comes back as itself.
            return delegate.getObject(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public Enumeration getKeys() {
        // Only the delegate's keys are listed.
        return delegate.getKeys();
    }
}
