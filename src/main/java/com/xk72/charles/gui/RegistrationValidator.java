package com.xk72.charles.gui;

/**
 * Checks registration names and keys. This build accepts no name and key: every check is refused,
 * so the program always runs as an unregistered copy with its trial limits.
 */
public final class RegistrationValidator {
    private static final String REFUSAL = "The registration name and key are not valid.\nPlease check that you have entered them exactly as supplied.";

    /**
     * Starts false, and only register changes it. The splash window reads it to pick its licence
     * text.
     */
    private static boolean registered;

    private RegistrationValidator() {
    }

    /**
     * Returns null when the name and key are accepted, otherwise the message saying why not.
     */
    public static String validate(String name, String key) {
        // The result is never null, so register always sets registered to false, whatever name and
        // key are given.
        return REFUSAL;
    }

    /**
     * Registers this copy when the name and key are accepted; returns whether it is registered.
     */
    public static boolean register(String name, String key) {
        registered = validate(name, key) == null;
        return registered;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
