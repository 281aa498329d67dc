/*
 * Resolves host names to InetAddress values that carry a chosen label. Both methods look up an
 * address first, then rebuild it with getByAddress so that the result reports the given name. If
 * that method is missing at run time, the NoSuchMethodError is swallowed and the plain lookup
 * result is returned.
 */
package com.xk72.proxy.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class DnsResolver {
    public static InetAddress resolve(String s) throws UnknownHostException {
        InetAddress inetAddress = InetAddress.getByName(s);
        // keep the requested name on the resolved address where supported
        try {
            inetAddress = InetAddress.getByAddress(s, inetAddress.getAddress());
        }
        catch (NoSuchMethodError noSuchMethodError) {}
        return inetAddress;
    }

    // accepts "host/address": the address is resolved and labelled with the host name
    public static InetAddress resolveHostWithAddress(String s) throws UnknownHostException {
        final int index = s.indexOf(47);
        String substring;
        if (index != -1) {
            substring = s.substring(0, index);
        }
        else {
            substring = s;
        }
        String substring2;
        if (index != -1) {
            substring2 = s.substring(index + 1);
        }
        else {
            substring2 = s;
        }
        InetAddress inetAddress = InetAddress.getByName(substring2);
        try {
            inetAddress = InetAddress.getByAddress(substring, inetAddress.getAddress());
        }
        catch (NoSuchMethodError noSuchMethodError) {}
        return inetAddress;
    }
}
