/*
 * Stand-in for the SWF header reader of the org.swfx library, which no package registry serves.
 * Only the members the SWF viewer calls; reads the real header bytes of plain (FWS) and
 * zlib-compressed (CWS) files.
 */
package org.swfx.swf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class SwfHeader {
    private int version;
    private boolean compressed;
    private long length;
    private Rect frameSize;
    private float frameRate;
    private int frameCount;

    /**
     * True when the stream starts with the signature of a plain or zlib-compressed SWF file.
     */
    public static boolean isSwf(InputStream in) throws IOException {
        byte[] signature = new byte[3];
        new DataInputStream(in).readFully(signature);
        return (signature[0] == 'F' || signature[0] == 'C') && signature[1] == 'W' && signature[2] == 'S';
    }

    /**
     * Reads the header from the start of the file and returns the stream positioned at the first
     * tag, inflated when the file is compressed.
     */
    public InputStream read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] signature = new byte[3];
        data.readFully(signature);
        if (signature[1] != 'W' || signature[2] != 'S') {
            throw new IOException("Not a SWF file");
        }
        if (signature[0] == 'C') {
            compressed = true;
        } else if (signature[0] != 'F') {
            throw new IOException("Unsupported SWF compression: " + (char) signature[0]);
        }
        version = data.readUnsignedByte();
        length = readUI32(data);
        SwfInput swf = new SwfInput(compressed ? new InflaterInputStream(in) : in);
        frameSize = swf.readRect();
        int fraction = swf.readUI8();
        frameRate = swf.readUI8() + fraction / 256f;
        frameCount = swf.readUI16();
        return swf;
    }

    static long readUI32(DataInputStream in) throws IOException {
        int b0 = in.read(), b1 = in.read(), b2 = in.read(), b3 = in.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        return (b0 | (b1 << 8) | (b2 << 16) | ((long) b3 << 24));
    }

    public int getVersion() {
        return version;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /**
     * The length of the whole file once uncompressed, as the header gives it.
     */
    public long getLength() {
        return length;
    }

    /**
     * The frame size in twips (twentieths of a pixel).
     */
    public Rect getFrameSize() {
        return frameSize;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * A SWF rectangle, in twips.
     */
    public static class Rect {
        private int xMin, xMax, yMin, yMax;

        Rect(int xMin, int xMax, int yMin, int yMax) {
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        public int getWidth() {
            return xMax - xMin;
        }

        public int getHeight() {
            return yMax - yMin;
        }
    }
}
