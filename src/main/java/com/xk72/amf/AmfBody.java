package com.xk72.amf;

/**
 * A body of an AMF message: the target (the method called, or for a reply the request's response
 * id followed by "/onResult" or "/onStatus"), the response id, and the value.
 */
public class AmfBody {
    private String target;
    /**
     * The response id that a reply names in its target. The serializer writes "null" in its place
     * when it is null.
     */
    private String response;
    private Object data;

    public AmfBody(String target, String response, Object data) {
        this.target = target;
        this.response = response;
        this.data = data;
    }

    public String getTarget() {
        return target;
    }

    public String getResponse() {
        return response;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toString() {
        return target;
    }
}
