/*
 * Runs one reverse proxy server per usable rule of the reverse proxies tool and presents them to
 * the proxy manager as a single proxy control. startForwarding builds, configures and binds a
 * server for each enabled rule that has a source port and a destination host, then registers the
 * controller. stop unregisters it and stops the servers. The throttling, external proxy and SSL
 * setters push their setting to every started server, and the control reports running exactly when
 * at least one server is listening.
 */
package com.xk72.charles.tools;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.proxy.connect.ProxyConfigurable;
import com.xk72.proxy.reverse.ReverseProxyServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

final class ReverseProxyController
  implements ProxyControl
{
  /**
   * Holds only servers whose listen call succeeded, so isRunning and the setters see just those.
   */
  private List servers;
  private ReverseProxiesTool tool;

  ReverseProxyController(ReverseProxiesTool tool)
  {
    this.tool = tool;

    this.servers = new ArrayList();
  }

  public final boolean isRunning()
  {
    return !this.servers.isEmpty();
  }

  public final void startForwarding()
  {
    List reverseProxies = tool.getReverseProxiesConfiguration().getReverseProxies();

    Iterator iterator = reverseProxies.iterator();

    while (iterator.hasNext())
    {
      ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy entry = (ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy)iterator.next();

      ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy proxy = entry;

      // Null, disabled and incomplete rules are skipped without showing a dialog.
      if (proxy == null)
        continue;
      if (!proxy.isEnabled())
        continue;
      if (proxy.getSourcePort() == null)
        continue;
      if (proxy.getDestHost() == null) {
        continue;
      }
      ReverseProxyServer server = new ReverseProxyServer();

      server.setHost(proxy.getDestHost());
      server.setPort(proxy.getDestPortOrDefault());
      server.setRewriteRedirects(proxy.isRewriteRedirects());
      server.setPreserveHost(proxy.isPreserveHostHeader());
      // Servers start with the current global SSL decryption setting; later changes arrive through
      // setDecryptSSL.
      server.setDecryptSSL(this.tool.ctx.getConfiguration()
        .getProxyConfiguration().isDecryptSSL());
      server.setAccessPolicy(this.tool.ctx.getProxyManager());
      server.setProxyListener(this.tool.ctx.getProxyManager()
        .getProxyListeners());
      try
      {
        InetSocketAddress address;
        // Without a source address, the one-argument InetSocketAddress binds the wildcard address,
        // so a port such as 8080 listens on every local interface.
        if (proxy.getSourceAddress() != null)
          address = new InetSocketAddress(proxy
            .getSourceAddress(), proxy.getSourcePort().intValue());
        else {
          address = new InetSocketAddress(proxy
            .getSourcePort().intValue());
        }

        server.listen(address);
        this.servers.add(server);
      }
      catch (IOException e) {
        // A bind failure is reported for that rule only and the loop moves on, so the remaining
        // rules still start. Message type 0 is JOptionPane.ERROR_MESSAGE.
        JOptionPane.showMessageDialog(
          DialogOwners.getOwner(),
          "Failed to start reverse proxy rule:\n" + proxy
            + "\n\n" + e.getMessage(),
          "Reverse Proxies", 0);

        e.printStackTrace();
      }
    }

    // Registration happens even when no server started.
    this.tool.ctx.getProxyManager().addProxyControl(this);
  }

  public final void stop() throws IOException
  {
    this.tool.ctx.getProxyManager().removeProxyControl(this);

    for (int i = 0; i < this.servers.size(); i++)
    {
      ProxyConfigurable server = (ProxyConfigurable)this.servers
        .get(i);

      server.stop();
    }

    // Clearing makes isRunning false; a later startForwarding builds fresh servers from the
    // current configuration.
    this.servers.clear();
  }

  public final void setThrottling(ThrottlingConfiguration throttling)
  {
    // Non-null throttling configures a throttle on each server and enables it; null calls
    // setEnabled(false) on each server instead.
    if (throttling != null)
    {
      for (int i = 0; i < this.servers.size(); i++)
      {
        ProxyConfigurable server = (ProxyConfigurable)this.servers
          .get(i);

        ProxyManager.configureThrottle(server,
          throttling);
        server.setEnabled(true);
      }

    }
    else
      for (int i = 0; i < this.servers.size(); i++)
      {
        ProxyConfigurable server = (ProxyConfigurable)this.servers
          .get(i);

        server.setEnabled(false);
      }
  }

  public final void setExternalProxy(ExternalProxyConfiguration externalProxy)
  {
    // Applied to each started server; servers started later get no setting from this call.
    for (int i = 0; i < this.servers.size(); i++)
    {
      ProxyConfigurable server = (ProxyConfigurable)this.servers
        .get(i);

      ProxyManager.applyExternalProxy(server,
        externalProxy);
    }
  }

  public final void setDecryptSSL(boolean enabled)
  {
    for (int i = 0; i < this.servers.size(); i++)
    {
      // The cast holds because startForwarding only adds ReverseProxyServer instances.
      ReverseProxyServer server = (ReverseProxyServer)this.servers
        .get(i);

      server.setDecryptSSL(enabled);
    }
  }

  /**
   * Priority is fixed: setting it has no effect and getPriority always reports -1.
   */
  public final void setPriority(int priority)
  {
  }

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
    throw new IOException("Reverse proxies bind the ports of their rules");
  }

  public final int getPort() {
    // -1 because there is no single port; each rule binds its own in startForwarding.
    return -1;
  }
}
