package com.xk72.amf;

/**
 * An AMF value that other values can point back to by reference (objects and arrays).
 */
public interface AmfReferenceTarget {
}
