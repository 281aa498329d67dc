/*
 * Stand-in for the movie reader of the org.swfx library (see SwfHeader): reads the header and the
 * tag records from the real bytes, decoding the font tags and keeping the other tags' lengths.
 */
package org.swfx.swf;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SwfMovie {
    private static final int DEFINE_FONT = 10;
    private static final int DEFINE_FONT2 = 48;
    private static final int DEFINE_FONT3 = 75;

    private TagList tagList = new TagList();

    /**
     * Reads tags up to the End tag. A file that ends before it throws EOFException.
     */
    public void read(InputStream in) throws IOException {
        SwfInput swf = (SwfInput) new SwfHeader().read(in);
        while (true) {
            int header = swf.readUI16();
            int code = header >> 6;
            int length = header & 0x3f;
            if (length == 0x3f) {
                length = swf.readUI32();
            }
            if (code == 0) {
                return;
            }
            if (length < 0) {
                throw new IOException("Bad SWF tag length");
            }
            byte[] data = new byte[length];
            swf.readFully(data);
            tagList.tags.add(createTag(code, data));
        }
    }

    private static SwfTag createTag(int code, byte[] data) throws IOException {
        if (code == DEFINE_FONT) {
            SwfInput in = new SwfInput(new ByteArrayInputStream(data));
            in.readUI16();
            // The first glyph offset is the size of the offset table, two bytes a glyph.
            int count = data.length > 2 ? in.readUI16() / 2 : 0;
            return new UnnamedFontTag(code, data.length, count);
        }
        if (code == DEFINE_FONT2 || code == DEFINE_FONT3) {
            return readFont(code, data);
        }
        return new SwfTag(code, data.length);
    }

    private static FontTag readFont(int code, byte[] data) throws IOException {
        SwfInput in = new SwfInput(new ByteArrayInputStream(data));
        in.readUI16();
        int flags = in.readUI8();
        in.readUI8();
        byte[] nameBytes = new byte[in.readUI8()];
        in.readFully(nameBytes);
        String name = new String(nameBytes, "UTF-8").trim();
        int glyphs = in.readUI16();
        boolean wideOffsets = (flags & 0x08) != 0;
        boolean wideCodes = (flags & 0x04) != 0;
        int offsetTableStart = 5 + nameBytes.length + 2;
        int codeTableOffset = 0;
        if (glyphs > 0 || data.length > offsetTableStart) {
            for (int i = 0; i < glyphs; i++) {
                if (wideOffsets) in.readUI32(); else in.readUI16();
            }
            codeTableOffset = wideOffsets ? in.readUI32() : in.readUI16();
        }
        char[] chars = new char[glyphs];
        int[][] kerning = null;
        if (glyphs > 0) {
            in = new SwfInput(new ByteArrayInputStream(data, offsetTableStart + codeTableOffset, data.length));
            for (int i = 0; i < glyphs; i++) {
                chars[i] = (char) (wideCodes ? in.readUI16() : in.readUI8());
            }
        }
        if ((flags & 0x80) != 0) {
            try {
                in.readUI16();
                in.readUI16();
                in.readUI16();
                for (int i = 0; i < glyphs; i++) {
                    in.readUI16();
                }
                for (int i = 0; i < glyphs; i++) {
                    in.readRect();
                }
                kerning = new int[in.readUI16()][];
                for (int i = 0; i < kerning.length; i++) {
                    int first = wideCodes ? in.readUI16() : in.readUI8();
                    int second = wideCodes ? in.readUI16() : in.readUI8();
                    kerning[i] = new int[] {first, second, (short) in.readUI16()};
                }
            } catch (EOFException e) {
                kerning = new int[0][];
            }
        }
        return new FontTag(code, data.length, name, flags, chars, kerning);
    }

    public TagList getTagList() {
        return tagList;
    }

    /**
     * The tags of the movie in file order, End tag excluded.
     */
    public static class TagList {
        private List tags = new ArrayList();

        public List getTags() {
            return tags;
        }
    }
}
