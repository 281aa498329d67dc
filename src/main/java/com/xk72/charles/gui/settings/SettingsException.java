package com.xk72.charles.gui.settings;

/**
 * Thrown by a settings panel's checks when a field holds a value that can't be saved; names the
 * field (or null) so the dialog can show which one is wrong.
 */
public class SettingsException extends Exception {
    private String field;

    public SettingsException(String field, String message) {
        super(message);
        // getField returns this as given, null included, so callers must allow for null.
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
