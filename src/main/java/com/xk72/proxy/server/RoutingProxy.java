/*
 * Decides how outbound connections are made and tells listeners about each stage of a transaction.
 * usesExternalProxy checks the external proxy configured for a protocol against a bypass list.
 * connect uses it to go through a SOCKS proxy via ChainedSocksConnector, or else calls
 * openConnection directly, which subclasses may override. Each fire method stamps a status code on
 * the event, then calls the matching method on every listener in the order they were added.
 */
package com.xk72.proxy.server;

import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;
import com.xk72.proxy.AccessPolicy;
import com.xk72.proxy.ExternalProxy;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyConfigSource;
import com.xk72.proxy.ProxyConnection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public abstract class RoutingProxy implements ProxyEventSource, ProxyConfigSource {

	/**
	 * A null policy makes ProxyContext accept every client.
	 */
	protected AccessPolicy session;
	private ExternalProxy externalProxies;
	/**
	 * Listeners in the order they were added; add and remove are synchronized on this object.
	 */
	private transient ArrayList listeners = new ArrayList();

	public final boolean usesExternalProxy(String remoteHost, String protocol)
	{
		if (externalProxies != null)
		{
			ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl epc = externalProxies.getConfiguration(protocol);
			if (epc != null && epc.isActive())
			{
				if (externalProxies.getBypassHosts() != null)
				{
					int l = externalProxies.getBypassHosts().size();
					for (int i = 0; i < l; i++)
					{
						String entry = (String) externalProxies.getBypassHosts().get(i);
						if (remoteHost.equals(entry) || remoteHost.endsWith("." + entry))
						{
							return false;
						}
					}
					// A bypass list with no match, including an empty one, means the proxy is
					// used.
					return true;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public final ProxyConnection connect(String protocol, InetAddress remoteAddress, String remoteHost, int remotePort) throws java.io.IOException {
		// Routing here depends only on the socks entry; the protocol argument is just passed on to
		// the connection. An inactive socks entry or a bypassed host leads to a direct connection.
		if (usesExternalProxy(remoteHost, "socks")) {
			// Route the connection through the configured SOCKS proxy
			ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl epc = externalProxies.getConfiguration("socks");
			com.xk72.proxy.socks.SocksClient socksClient = new ChainedSocksConnector(this, epc.getInetAddress(), epc.getPort());
			// Credentials are set only when the configuration says authentication is needed.
			if (epc.isRequiresAuthentication()) {
				socksClient.setUsername(epc.getUsername());
				socksClient.setPassword(epc.getPassword());
			}
			// The SOCKS client gets the host name rather than remoteAddress.
			return socksClient.connect(protocol, remoteHost, remotePort);
		} else {
			return openConnection(protocol, remoteAddress, remoteHost, remotePort);
		}
	}

	/**
	 * Opens a connection to the external proxy itself, with no bypass check; it expects
	 * setExternalProxies to have been called first.
	 */
	public final ProxyConnection connectExternal(String protocol) throws java.io.IOException {
		ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl epc = externalProxies.getConfiguration(protocol);
		if (epc != null && epc.isActive()) {
			return openConnection(protocol, epc.getInetAddress(), epc.getHost(), epc.getPort());
		} else {
			throw new IOException("Attempted to connect to external proxy for protocol \"" + protocol + "\" but no external proxy configured");
		}
	}
	
	/**
	 * Default direct TCP connection to the resolved address. Both direct connections and the hop
	 * to a SOCKS server pass through here, so an override changes both.
	 */
	protected ProxyConnection openConnection(String protocol, InetAddress remoteAddress, String remoteHost, int remotePort) throws java.io.IOException {
		return new ProxyConnection(remoteAddress, remotePort);
	}

	public final ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl getExternalProxy(String protocol)
	{
		return externalProxies.getConfiguration(protocol);
	}

	public final void setExternalProxies(ExternalProxy externalProxies)
	{
		this.externalProxies = externalProxies;
	}

	public final AccessPolicy getSession()
	{
		return session;
	}
	
	public final void setAccessPolicy(AccessPolicy session)
	{
		this.session = session;
	}

	public final synchronized void addListener(ProxyListener x)
	{
		listeners.add(x);
	}

	public final synchronized void removeListener(ProxyListener x)
	{
		listeners.remove(x);
	}
	
	/**
	 * Status codes rise with the transaction stage: 0 connect, 5 address, 10 URL, 20 request
	 * header, 30 request body, 40 request, 50 response header, 60 response body, 70 response, 80
	 * complete, 90 exception or cancel.
	 */
	public final void fireConnect(ProxyEvent e)
	{
		e.setStatus(0);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.transactionConnect(e);
		}
	}
	
	public final void fireRequestAddress(ProxyEvent e) throws ProxyException
	{
		e.setStatus(5);
		// Listeners run on the caller's thread. A ProxyException from one listener propagates at
		// once, and the listeners after it are not told.
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivedRequestAddress(e);
		}
	}
	
	public final void fireRequestURL(ProxyEvent e) throws ProxyException
	{
		e.setStatus(10);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivedRequestURL(e);
		}
	}
	
	public final void fireRequestHeader(ProxyEvent e) throws ProxyAbortException
	{
		e.setStatus(20);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivedRequestHeader(e);
		}
	}
	
	public final void fireRequest(ProxyEvent e) throws ProxyException
	{
		e.setStatus(40);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivedRequest(e);
		}
	}
	
	public final void fireRequestBody(ProxyEvent e) throws ProxyException
	{
		// RequestRelay calls this once per body chunk, so listeners may see status 30 many times
		// in one transaction.
		e.setStatus(30);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivingRequestBody(e);
		}
	}
	
	public final void fireResponseHeader(ProxyEvent e)
	{
		e.setStatus(50);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivedResponseHeader(e);
		}
	}
	
	public final void fireResponseBody(ProxyEvent e) throws ProxyException
	{
		// ResponseRelay calls this once per chunk, so status 60 can repeat within one transaction.
		e.setStatus(60);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivingResponseBody(e);
		}
	}
	
	public final void fireResponse(ProxyEvent e) throws ProxyException
	{
		e.setStatus(70);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.receivedResponse(e);
		}
	}
	
	public final void fireTransactionComplete(ProxyEvent e)
	{
		e.setStatus(80);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.transactionComplete(e);
		}
	}
	
	public final void fireTransactionException(ProxyEvent e)
	{
		e.setStatus(90);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.transactionException(e);
		}
	}
	
	public final void fireCancel(ProxyEvent e)
	{
		// Cancel uses the same status 90 as fireTransactionException; listeners tell them apart
		// only by which method is called.
		e.setStatus(90);
		for (int i = 0; i < listeners.size(); i++)
		{
			ProxyListener l = (ProxyListener) listeners.get(i);
			l.cancelTransaction(e);
		}
	}

}
