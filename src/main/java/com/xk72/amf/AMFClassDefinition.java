package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * The traits of a typed AMF object: class name (empty for an anonymous object), the names of its
 * sealed members, and whether it is dynamic or externalizable.
 */
public class AMFClassDefinition {
    private String className;
    private List members = new ArrayList();
    private boolean dynamic;
    private boolean externalizable;

    public AMFClassDefinition(String className) {
        // A null name becomes "", so callers can call getClassName().length() and equals without a
        // null check. "" marks an anonymous object.
        this.className = className != null ? className : "";
    }

    public String getClassName() {
        return className;
    }

    public List getMembers() {
        // This is the live list, in the order read. The serializer writes the sealed members in
        // this order and looks up their values by these names.
        return members;
    }

    public void addMember(String name) {
        members.add(name);
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isExternalizable() {
        return externalizable;
    }

    public void setExternalizable(boolean externalizable) {
        this.externalizable = externalizable;
    }

    public String toString() {
        return className;
    }
}
