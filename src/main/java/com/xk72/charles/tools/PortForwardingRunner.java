/*
 * Starts and stops the listening servers for the tool's port-forwarding rules, and acts as a
 * ProxyControl so the proxy manager can push throttling settings to them. startForwarding walks
 * the configured rules, binds one TCP or UDP forwarder per source port, records each in
 * activeServers, and then registers this runner with the proxy manager. stop deregisters first,
 * then stops and forgets every recorded server. isRunning and setThrottling work only from that
 * shared list, so they see exactly the servers started since the last stop.
 */
package com.xk72.charles.tools;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.proxy.connect.ProxyConfigurable;
import com.xk72.proxy.forwarding.DatagramForwardingProxyServer;
import com.xk72.proxy.forwarding.TcpForwardingProxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

final class PortForwardingRunner implements ProxyControl {
	/**
	 * Every forwarder bound by startForwarding, TCP and UDP alike; isRunning, setThrottling and
	 * stop all read it, and only stop empties it.
	 */
	private List activeServers;
	private PortForwardingTool tool;

	PortForwardingRunner(PortForwardingTool pwTool) {
		tool = pwTool;
		activeServers = new ArrayList();
	}

	/**
	 * True while at least one forwarder from an earlier startForwarding is still recorded.
	 */
	public final boolean isRunning() {
		boolean hasServers;
		if(!activeServers.isEmpty()) {
			hasServers = true;
		} else {
			hasServers = false;
		}

		return hasServers;
	}

	public final void startForwarding() {
		for(Iterator iterator = tool.getConfiguration().getPortForwardings().iterator(); iterator.hasNext();) {
			PortForwardingTool.PortForwardingConfiguration.PortForwarding forwarding = (PortForwardingTool.PortForwardingConfiguration.PortForwarding)iterator.next();
			// A rule that is null or disabled, or that lacks a source port, destination host or
			// destination port, is skipped without any message.
			if(forwarding != null && forwarding.isEnabled() && forwarding.getSourcePort() != null
					&& forwarding.getDestHost() != null && forwarding.getDestPort() != null) {
				try {
					int startPort = forwarding.getSourcePort().intValue();
					// With no end port the range is the single source port.
					int endPort = forwarding.getSourcePort().intValue();
					int destPort = forwarding.getDestPort().intValue();
					if(forwarding.getEndPort() != null) {
						endPort = forwarding.getEndPort().intValue();
					}
					if(endPort < startPort) {
						throw new IllegalArgumentException("End port is less than start port");
					}
					// The range is inclusive, so at most 129 ports are allowed: a start of 8000
					// accepts an end up to 8128 and rejects 8129.
					if(startPort + 128 < endPort) {
						throw new IllegalArgumentException("Too many ports in start port to end port range");
					}

					// Rules without a type are treated as TCP; unknown types start nothing
					if(forwarding.getType() != null && !forwarding.getType().equals("TCP")) {
						if(forwarding.getType().equals("UDP")) {
							for(int port = startPort; port <= endPort; ++port) {
								DatagramForwardingProxyServer server = new DatagramForwardingProxyServer();
								server.setTargetHost(forwarding.getDestHost());
								// Ports are mapped by offset: for source 8000 to 8002 and
								// destination 9000, port 8001 forwards to 9001 and port 8002 to
								// 9002.
								server.setTargetPort(destPort + port - startPort);
								InetSocketAddress address;
								// Without a source address, InetSocketAddress(int) binds the port
								// on the wildcard address.
								if(forwarding.getSourceAddress() != null) {
									address = new InetSocketAddress(forwarding.getSourceAddress(), port);
								} else {
									address = new InetSocketAddress(port);
								}

								server.bind(address);
								activeServers.add(server);
							}
						}
						continue;
					}

					for(int port = startPort; port <= endPort; ++port) {
						TcpForwardingProxy proxy = new TcpForwardingProxy();
						proxy.setTargetHost(forwarding.getDestHost());
						proxy.setTargetPort(destPort + port - startPort);
						// TCP forwarders consult the proxy manager for access control and report
						// to its proxy listeners; the UDP path sets neither.
						proxy.setAccessPolicy(tool.ctx.getProxyManager());
						proxy.addListener(tool.ctx.getProxyManager().getProxyListeners());
						InetSocketAddress address;
						if(forwarding.getSourceAddress() != null) {
							address = new InetSocketAddress(forwarding.getSourceAddress(), port);
						} else {
							address = new InetSocketAddress(port);
						}

						proxy.listen(address);
						activeServers.add(proxy);
					}
				} catch (Exception e) {
					// A failure ends only the current rule. Ports already bound for it stay in
					// activeServers, and the loop goes on to the next rule. Message type 0 is
					// JOptionPane.ERROR_MESSAGE.
					JOptionPane.showMessageDialog(DialogOwners.getOwner(), new StringBuffer().append("Failed to start port forwarding rule:\n").append(forwarding).append("\n\n").append(e.getMessage()).toString(), "Port Forwarding", 0);
				}
			}
		}

		// Registered only after every rule has been tried, so setThrottling reaches every server
		// bound above (it also gives each server its throttling resolver).
		tool.ctx.getProxyManager().addProxyControl(this);
	}

	public final void stop() throws IOException {
		// Deregistering first stops the proxy manager from pushing settings to servers while they
		// are being stopped.
		tool.ctx.getProxyManager().removeProxyControl(this);

		for(int index = 0; index < activeServers.size(); ++index) {
			ProxyConfigurable server;
			(server = (ProxyConfigurable)activeServers.get(index)).stop();
		}

		// The list is cleared only after every server has stopped, so isRunning turns false at the
		// end.
		activeServers.clear();
	}

	public final void setThrottling(ThrottlingConfiguration throttling) {
		int index;
		ProxyConfigurable server;
		// A non-null configuration is applied to each server, which is then enabled. Null instead
		// calls setEnabled(false) on each server.
		if(throttling != null) {
			index = 0;

			while(true) {
				if(index >= activeServers.size()) {
					return;
				}

				server = (ProxyConfigurable)activeServers.get(index);
				ProxyManager.configureThrottle(server, throttling);
				server.setEnabled(true);
				++index;
			}
		}

		index = 0;

		while(true) {
			if(index >= activeServers.size()) {
				return;
			}

			(server = (ProxyConfigurable)activeServers.get(index)).setEnabled(false);
			++index;
		}
	}

	/**
	 * The external proxy, SSL decryption and priority settings do not affect forwarding servers.
	 */
	public final void setExternalProxy(ExternalProxyConfiguration configuration) {
	}

	public final void setDecryptSSL(boolean retain) {
	}

	public final void setPriority(int priority) {
	}

	/**
	 * Fixed at -1, because setPriority ignores its argument.
	 */
	public final int getPriority() {
		return -1;
	}

	public final boolean isEnabled() {
		return true;
	}

	/**
	 * The rules bind their own ports in startForwarding; there is no single port to bind.
	 */
	public final void bindPort(int port) throws IOException {
		throw new IOException("Port forwarding binds the ports of its rules");
	}

	/**
	 * Always -1, since no single port belongs to this control.
	 */
	public final int getPort() {
		return -1;
	}
}
