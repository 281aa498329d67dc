package com.xk72.charles.model;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Top node of one site in the session tree: protocol, host name and port, with the paths and
 * transactions below it.
 */
public class Host extends Path {
    private static final long serialVersionUID = 3468017932402883094L;
    private String protocol;
    private String hostName;
    /**
     * -1 means no port, here and for actualPort.
     */
    private int port = -1;
    private int actualPort = -1;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getActualPort() {
        return actualPort;
    }

    public void setActualPort(int actualPort) {
        this.actualPort = actualPort;
    }

    /**
     * A port of -1 means none was given, so no ":port" is written.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(protocol);
        sb.append("://");
        sb.append(hostName);
        if (port != -1) {
            sb.append(":");
            sb.append(port);
        }
        return sb.toString();
    }

    public URL toURL() throws MalformedURLException {
        // The path is always "/". A port of -1 makes URL use the protocol's default.
        return new URL(protocol, hostName, port, "/");
    }
}
