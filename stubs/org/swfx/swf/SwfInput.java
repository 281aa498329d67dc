/*
 * Part of the stand-in for the org.swfx SWF reader (see SwfHeader): little-endian and bit-field
 * reads of SWF data.
 */
package org.swfx.swf;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SwfInput extends FilterInputStream {
    private int bitBuffer;
    private int bitsLeft;

    SwfInput(InputStream in) {
        super(in);
    }

    int readUI8() throws IOException {
        bitsLeft = 0;
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    int readUI16() throws IOException {
        return readUI8() | (readUI8() << 8);
    }

    int readUI32() throws IOException {
        return readUI16() | (readUI16() << 16);
    }

    void readFully(byte[] b) throws IOException {
        bitsLeft = 0;
        int n = 0;
        while (n < b.length) {
            int count = in.read(b, n, b.length - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
    }

    int readUB(int bits) throws IOException {
        int value = 0;
        for (int i = 0; i < bits; i++) {
            if (bitsLeft == 0) {
                bitBuffer = in.read();
                if (bitBuffer < 0) {
                    throw new EOFException();
                }
                bitsLeft = 8;
            }
            bitsLeft--;
            value = (value << 1) | ((bitBuffer >> bitsLeft) & 1);
        }
        return value;
    }

    int readSB(int bits) throws IOException {
        int value = readUB(bits);
        if (bits > 0 && (value & (1 << (bits - 1))) != 0) {
            value -= 1 << bits;
        }
        return value;
    }

    SwfHeader.Rect readRect() throws IOException {
        bitsLeft = 0;
        int bits = readUB(5);
        SwfHeader.Rect rect = new SwfHeader.Rect(readSB(bits), readSB(bits), readSB(bits), readSB(bits));
        bitsLeft = 0;
        return rect;
    }
}
