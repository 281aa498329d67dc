package com.xk72.amf;

import java.util.LinkedHashMap;

/**
 * An AMF object: its class definition and its members by name, sealed members first, in the
 * order they were read. An anonymous object has the class name "".
 */
public class AMFTypedObject extends LinkedHashMap implements AmfReferenceTarget {
    private static final long serialVersionUID = 1460117498040961296L;
    /**
     * Objects read through an AMF3 traits reference share one definition instance.
     */
    private AMFClassDefinition classDefinition;

    public AMFTypedObject(AMFClassDefinition classDefinition) {
        this.classDefinition = classDefinition;
    }

    public AMFClassDefinition getClassDefinition() {
        return classDefinition;
    }

    /**
     * Objects may hold themselves through references only, so the default map hash (which would
     * walk the members) is replaced by identity.
     */
    public int hashCode() {
        return System.identityHashCode(this);
    }

    public boolean equals(Object o) {
        // Compares the class name, then the members as maps. The dynamic and externalizable flags
        // are not compared.
        return o instanceof AMFTypedObject && classDefinition.getClassName().equals(((AMFTypedObject) o).classDefinition.getClassName()) && super.equals(o);
    }
}
