package com.xk72.proxy;

import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;

import java.util.List;
import java.util.Map;

/**
 * The external proxies a proxy sends its connections through, one per protocol, and the hosts
 * that are reached directly instead.
 */
public final class ExternalProxy {

	private List bypassDomains;
	private Map configurations;

	/**
	 * The hosts reached directly; an entry also covers its subdomains.
	 */
	public final List getBypassHosts() {
		// This is the list set last, not a copy, and it is null until set.
		return bypassDomains;
	}

	public final void setBypassDomains(List bypassDomains) {
		this.bypassDomains = bypassDomains;
	}

	/**
	 * Protocol name ("http", "https", "socks") to its external proxy settings.
	 */
	public final void setConfigurations(Map configurations) {
		// The map is stored as given, so later changes to it are seen here.
		this.configurations = configurations;
	}

	/**
	 * The settings for the protocol, or null when there are none.
	 */
	public final ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl getConfiguration(String protocol) {
		// Null until setConfigurations is called.
		if (configurations == null) {
			return null;
		}
		return (ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl) configurations.get(protocol);
	}
}
