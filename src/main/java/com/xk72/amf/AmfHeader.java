package com.xk72.amf;

/**
 * A header of an AMF message: name, must-understand flag and value.
 */
public class AmfHeader {
    private String name;
    /**
     * Written back as the byte 1 or 0. Any non-zero byte is read as true.
     */
    private boolean mustUnderstand;
    private Object data;

    public AmfHeader(String name, boolean mustUnderstand, Object data) {
        this.name = name;
        this.mustUnderstand = mustUnderstand;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public boolean isMustUnderstand() {
        return mustUnderstand;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toString() {
        return name;
    }
}
