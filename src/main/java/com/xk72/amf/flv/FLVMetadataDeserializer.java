package com.xk72.amf.flv;

import com.xk72.amf.AMFArray;
import com.xk72.amf.AmfDeserializer;

import java.io.IOException;
import java.util.List;

/**
 * Reads the script data of an FLV tag (the onMetaData event): the AMF0 values it holds, usually
 * the event name followed by an array of named values such as duration and width.
 */
public class FLVMetadataDeserializer {

    public Object deserializeFLVMetadata(byte[] data) throws IOException {
        List values = new AmfDeserializer().deserializeAMF0Values(data);
        AMFArray result = new AMFArray();
        // All values the data holds go into one AMFArray, in the order they were read. The event
        // name is included, not split off.
        result.addAll(values);
        return result;
    }
}
