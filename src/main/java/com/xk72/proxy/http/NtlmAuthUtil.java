/*
 * Static checks for the NTLM and Negotiate authentication schemes in header values, such as
 * Proxy-Authorization.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.HttpMessage;

public final class NtlmAuthUtil {
    public static boolean hasProxyAuthorization(HttpMessage message) {
        String proxyAuthHeader = message.getField("Proxy-Authorization");
        if (proxyAuthHeader != null) {
            return isNtlmOrNegotiate(proxyAuthHeader);
        }
        return false;
    }

    /**
     * Requires the scheme word followed by a space, so "NTLM abc" matches but a bare "NTLM" does
     * not.
     */
    public static boolean isNtlmOrNegotiate(String header) {
        return header.startsWith("NTLM ") || header.startsWith("Negotiate ");
    }

    /**
     * Accepts the bare scheme word too, and any value that merely begins with it, such as "NTLMx".
     */
    private static boolean startsWithNtlmOrNegotiate(String header) {
        return header.startsWith("NTLM") || header.startsWith("Negotiate");
    }

    /**
     * Returns false for an empty array.
     */
    public static boolean anyNtlmOrNegotiate(String[] headers) {
        for (int i = 0; i < headers.length; i++) {
            if (isNtlmOrNegotiate(headers[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyStartsWithNtlmOrNegotiate(String[] headers) {
        for (int i = 0; i < headers.length; i++) {
            if (startsWithNtlmOrNegotiate(headers[i])) {
                return true;
            }
        }
        return false;
    }
}
