/*
 * Adds a Basic Proxy-Authorization header to a message when the external proxy configured for the
 * host requires authentication.
 */
package com.xk72.proxy.http;

import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;
import com.xk72.proxy.ProxyConfigSource;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.util.Base64Codec;

public final class ProxyAuthorizer {
    public static void addProxyAuthorization(ProxyConfigSource externalProxies, String host, HttpMessage message) {
        ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl c = externalProxies.getExternalProxy(host);
        if (c.isRequiresAuthentication()) {
            // The "username:password" text is converted with the platform default charset before
            // Base64 encoding.
            String base64Auth = Base64Codec.encode(new StringBuffer().append(c.getUsername()).append(":").append(c.getPassword()).toString().getBytes());
            message.addField("Proxy-Authorization", new StringBuffer().append("Basic ").append(base64Auth).toString());
        }
    }
}
