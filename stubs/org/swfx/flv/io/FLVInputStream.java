/*
 * Stand-in for the FLV input stream of the org.swfx library, which no package registry serves:
 * big-endian reads of FLV data, including 24-bit values.
 */
package org.swfx.flv.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FLVInputStream extends DataInputStream {
    public FLVInputStream(InputStream in) {
        super(in);
    }

    public int readUI24() throws IOException {
        return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }
}
