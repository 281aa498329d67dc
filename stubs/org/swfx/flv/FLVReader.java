/*
 * Stand-in for the FLV reader of the org.swfx library (see FLVHeader): reads the header and every
 * complete tag. A file cut short, as a partly downloaded one is, ends at its last complete tag.
 */
package org.swfx.flv;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.swfx.flv.io.FLVInputStream;

public class FLVReader {
    private FLVHeader header;
    private List tags = new ArrayList();

    public void read(FLVInputStream in) throws IOException {
        header = new FLVHeader();
        header.read(in);
        try {
            in.readInt(); // size of the (absent) previous tag
            while (true) {
                int type = in.readUnsignedByte();
                int size = in.readUI24();
                long timestamp = in.readUI24() | ((long) in.readUnsignedByte() << 24);
                in.readUI24(); // stream id
                byte[] data = new byte[size];
                in.readFully(data);
                tags.add(new FLVTag(type, timestamp, data));
                in.readInt(); // size of the tag just read
            }
        } catch (EOFException e) {
            // end of the recorded data
        }
    }

    public FLVHeader getHeader() {
        return header;
    }

    public List getTags() {
        return tags;
    }
}
