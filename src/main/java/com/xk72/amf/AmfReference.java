package com.xk72.amf;

/**
 * A value that AMF wrote as a reference to an earlier object or array of the same header or body.
 * It keeps the index from the data and the object it points to.
 */
public class AmfReference {
    private int index;
    /**
     * The object the index pointed to when it was read. The serializer looks it up to find its
     * index in the new output.
     */
    private AmfReferenceTarget referencee;

    public AmfReference(int index, AmfReferenceTarget referencee) {
        this.index = index;
        this.referencee = referencee;
    }

    public int getIndex() {
        return index;
    }

    public AmfReferenceTarget getReferencee() {
        return referencee;
    }

    public boolean equals(Object o) {
        // Equality and hash use the index only, so references with the same index are equal
        // whatever they point to.
        return o instanceof AmfReference && ((AmfReference) o).index == index;
    }

    public int hashCode() {
        return index;
    }

    public String toString() {
        return "Reference #" + index;
    }
}
