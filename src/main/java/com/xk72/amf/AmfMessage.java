package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * An AMF packet as sent by Flash remoting: version (0 or 3), headers and bodies.
 */
public class AmfMessage {
    /**
     * Version 3 makes the serializer write every header and body value as AMF3 behind the AVM+
     * marker (17).
     */
    private int version;
    private List headers = new ArrayList();
    private List bodies = new ArrayList();

    public AmfMessage(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public List getHeaders() {
        return headers;
    }

    public List getBodies() {
        return bodies;
    }

    public void addHeader(AmfHeader header) {
        headers.add(header);
    }

    public void addBody(AmfBody body) {
        bodies.add(body);
    }
}
