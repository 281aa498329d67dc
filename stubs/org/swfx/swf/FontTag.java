/*
 * Stand-in for the org.swfx DefineFont2/DefineFont3 tag (see SwfHeader): the font's name, style,
 * flags, the characters it embeds and its kerning records.
 */
package org.swfx.swf;

public class FontTag extends SwfTag {
    private String name;
    private int flags;
    private char[] chars;
    private int[][] kerning;

    FontTag(int code, int length, String name, int flags, char[] chars, int[][] kerning) {
        super(code, length);
        this.name = name;
        this.flags = flags;
        this.chars = chars;
        this.kerning = kerning;
    }

    public String getLabel() {
        return getCode() == 75 ? "DefineFont3" : "DefineFont2";
    }

    public String getName() {
        return name;
    }

    public String getStyle() {
        boolean bold = (flags & 0x01) != 0;
        boolean italic = (flags & 0x02) != 0;
        if (bold && italic) {
            return "Bold Italic";
        }
        return bold ? "Bold" : (italic ? "Italic" : "Plain");
    }

    public String getFlags() {
        StringBuffer buf = new StringBuffer();
        append(buf, 0x80, "Layout");
        append(buf, 0x40, "Shift-JIS");
        append(buf, 0x20, "Small Text");
        append(buf, 0x10, "ANSI");
        append(buf, 0x08, "Wide Offsets");
        append(buf, 0x04, "Wide Codes");
        return buf.toString();
    }

    private void append(StringBuffer buf, int flag, String label) {
        if ((flags & flag) != 0) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(label);
        }
    }

    public int getCharCount() {
        return chars.length;
    }

    public char[] getChars() {
        return chars;
    }

    /**
     * The kerning records as {first code, second code, adjustment}; null when the font has no
     * layout.
     */
    public int[][] getKerning() {
        return kerning;
    }
}
