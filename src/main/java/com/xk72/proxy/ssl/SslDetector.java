/*
 * Static TLS checks: isSslSupported probes once for the JSSE KeyManagerFactory class and caches
 * the answer, and private helpers test whether a socket's read timeout can be changed and whether
 * a stream starts with a handshake record.
 */
package com.xk72.proxy.ssl;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * Try to establish if this JVM supports SSL.
 */
public final class SslDetector {

    /**
     * 0 means not yet probed, 1 absent, 2 present; the class lookup runs only while this is 0.
     */
    private static int sslState = 0;

    private static final int HANDSHAKE_RECORD_TYPE = 22;

    private static final int HELLO_MARKER = 0;

    public static boolean isSslSupported() {
        if (sslState == 0) {
            try {
                Class.forName("javax.net.ssl.KeyManagerFactory");
                sslState = 2;
            } catch (ClassNotFoundException exception) {
                sslState = 1;
            }
        }

        if (sslState == 2) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean canSetSoTimeout(Socket socket, int soTimeout) throws SocketException {
        int oldSoTimeout = socket.getSoTimeout();
        socket.setSoTimeout(soTimeout);
        socket.setSoTimeout(oldSoTimeout);
        return true;
    }

    private static boolean isTlsClientHello(PushbackInputStream inputStream) throws IOException {
        byte[] header = new byte[4 + 3 + 3];
        int read;
        // Up to ten bytes are read; only when more than five arrive are they pushed back and
        // tested, so shorter reads return false.
        if ((read = inputStream.read(header)) > 5) {
            inputStream.unread(header, 0, read);
            if (header[0] == HANDSHAKE_RECORD_TYPE && header[5] == HELLO_MARKER) {
                return true;
            }
        }
        return false;
    }

}
