package com.xk72.amf;

import java.util.LinkedHashMap;

/**
 * An AMF3 dictionary: values under keys of any AMF type, in the order they were read or put, and
 * whether the keys are weakly held.
 */
public class AMFDictionary extends LinkedHashMap implements AmfReferenceTarget {
    private static final long serialVersionUID = -6935203810245512702L;
    /**
     * This flag is only carried through and written back as the weak-keys byte. This map holds its
     * keys strongly.
     */
    private boolean weakKeys;

    public AMFDictionary(boolean weakKeys) {
        this.weakKeys = weakKeys;
    }

    public boolean isWeakKeys() {
        return weakKeys;
    }
}
