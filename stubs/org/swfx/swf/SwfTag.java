/*
 * Stand-in for the tag class of the org.swfx SWF reader (see SwfHeader): a tag's code and the
 * length of its data.
 */
package org.swfx.swf;

public class SwfTag {
    private int code;
    private int length;

    SwfTag(int code, int length) {
        this.code = code;
        this.length = length;
    }

    int getCode() {
        return code;
    }

    public int getLength() {
        return length;
    }
}
