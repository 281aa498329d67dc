/*
 * Contract for asking whether a host and protocol go through an external proxy, reading that
 * proxy's settings for a protocol, and installing the proxy set.
 */
package com.xk72.proxy;

import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;

public interface ProxyConfigSource {
	public boolean usesExternalProxy(String host, String protocol);
	public ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl getExternalProxy(String protocol);
	public void setExternalProxies(ExternalProxy externalProxies);
}
