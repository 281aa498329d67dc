/*
 * Stand-in for the FLV header of the org.swfx library, which no package registry serves: the
 * signature check and the version and stream flags read from the real bytes.
 */
package org.swfx.flv;

import java.io.IOException;

import org.swfx.flv.io.FLVInputStream;

public class FLVHeader {
    private int version;
    private int flags;

    /**
     * True when the bytes start with the "FLV" signature.
     */
    public static boolean isFLV(byte[] prefix) {
        return prefix.length >= 3 && prefix[0] == 'F' && prefix[1] == 'L' && prefix[2] == 'V';
    }

    /**
     * Reads the header and skips to its end, which its size field gives.
     */
    void read(FLVInputStream in) throws IOException {
        byte[] signature = new byte[3];
        in.readFully(signature);
        if (!isFLV(signature)) {
            throw new IOException("Not an FLV file");
        }
        version = in.readUnsignedByte();
        flags = in.readUnsignedByte();
        int size = in.readInt();
        if (size > 9) {
            in.skipBytes(size - 9);
        }
    }

    public int getVersion() {
        return version;
    }

    public boolean hasAudio() {
        return (flags & 0x04) != 0;
    }

    public boolean hasVideo() {
        return (flags & 0x01) != 0;
    }
}
