package com.xk72.amf;

/**
 * The AMF undefined value (distinct from null).
 */
public final class AMFUndefined {
    /**
     * This is the only instance, so undefined is told apart from null with ==.
     */
    public static final AMFUndefined INSTANCE = new AMFUndefined();

    private AMFUndefined() {
    }

    public String toString() {
        return "undefined";
    }
}
