package com.xk72.amf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An AMF array with named elements (AMF0 ECMA array, AMF3 array with an associative part), in the
 * order they were read or put. Indexed elements of an AMF3 array are kept under the keys "0",
 * "1" and so on.
 */
public class AMFMixedArray extends LinkedHashMap implements AmfReferenceTarget {
    private static final long serialVersionUID = -3019283719528392217L;

    public List getKeysInOrder() {
        // Returns a copy, in insertion order, so the map can change while the keys are walked.
        return new ArrayList(keySet());
    }
}
