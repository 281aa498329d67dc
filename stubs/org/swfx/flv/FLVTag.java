/*
 * Stand-in for the FLV tag of the org.swfx library (see FLVHeader): type, timestamp and data of
 * one tag.
 */
package org.swfx.flv;

public class FLVTag {
    private int type;
    private long timestamp;
    private byte[] data;

    FLVTag(int type, long timestamp, byte[] data) {
        this.type = type;
        this.timestamp = timestamp;
        this.data = data;
    }

    /**
     * 8 for audio, 9 for video, 18 for script data.
     */
    public int getType() {
        return type;
    }

    /**
     * Milliseconds from the start of the stream.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The video codec, from the low four bits of a video tag's first data byte; -1 for an empty
     * tag.
     */
    public int getCodecId() {
        return data.length > 0 ? data[0] & 0x0f : -1;
    }

    public byte[] getData() {
        return data;
    }
}
