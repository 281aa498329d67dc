package com.xk72.amf;

import java.util.ArrayList;

/**
 * An AMF array with only indexed elements (AMF0 strict array, AMF3 dense array).
 */
public class AMFArray extends ArrayList implements AmfReferenceTarget {
    /**
     * Being a reference target lets a later AmfReference point back to this array.
     */
    private static final long serialVersionUID = 3380420962744009493L;
}
