package com.xk72.amf;

/**
 * An AMF3 vector: a typed array of int, uint, double or objects, which may be of fixed length.
 */
public class AMFVector extends AMFArray {
    private static final long serialVersionUID = -5128709180318154212L;
    /** The AMF3 type marker: 13 int, 14 uint, 15 double, 16 object. */
    private int type;
    private boolean fixed;
    /**
     * Set only for type 16. It is null for the numeric types. Items of type 14 are held as Long.
     */
    private String objectTypeName;

    public AMFVector(int type, boolean fixed, String objectTypeName) {
        this.type = type;
        this.fixed = fixed;
        this.objectTypeName = objectTypeName;
    }

    public int getType() {
        return type;
    }

    public boolean isFixed() {
        return fixed;
    }

    public String getObjectTypeName() {
        return objectTypeName;
    }
}
