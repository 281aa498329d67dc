package com.xk72.charles.model;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Gives URLs an explicit port, so "http://a/" and "http://a:80/" compare the same.
 */
final class UrlPortResolver {

    /**
     * A URL without a port gets its protocol's default port; a URL that has one is returned as is.
     */
    static URL resolve(URL url) throws MalformedURLException {
        if (url.getPort() == -1 && url.getDefaultPort() != -1) {
            return new URL(url.getProtocol(), url.getHost(), url.getDefaultPort(), url.getFile());
        }
        return url;
    }
}
