/*
 * Stand-in for the org.swfx DefineFont tag (see SwfHeader): a font without a name, of which only
 * the glyph count is read.
 */
package org.swfx.swf;

public class UnnamedFontTag extends SwfTag {
    private int charCount;

    UnnamedFontTag(int code, int length, int charCount) {
        super(code, length);
        this.charCount = charCount;
    }

    public int getCharCount() {
        return charCount;
    }
}
