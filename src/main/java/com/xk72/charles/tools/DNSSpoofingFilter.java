/*
 * Filter that sends matching requests to configured addresses. update() rebuilds two parallel
 * structures from the configuration: the usable spoof entries and an array of their name patterns.
 * The index a pattern match returns over the names therefore selects the matching spoof. When a
 * request's address or URL arrives, the matching entry's address is resolved and set as the remote
 * address; requests with no match pass through unchanged.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.dns.DnsResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DNSSpoofingFilter extends ProxyAdapter
  implements CharlesToolFilter
{
  /**
   * Parallel to names: the entry at index i owns the pattern at index i.
   */
  private List spoofs;
  /**
   * Null until update() first runs, so update must come before any request callback.
   */
  private String[] names;
  private DNSSpoofingTool tool;

  public DNSSpoofingFilter(DNSSpoofingTool tool)
  {
  }

  public final void update(Configuration configuration) {
    this.spoofs = new ArrayList();
    List nameList = new ArrayList();

    DNSSpoofingTool$DNSSpoofingConfiguration spoofingConfiguration = (DNSSpoofingTool$DNSSpoofingConfiguration)configuration;

    Iterator iterator = spoofingConfiguration.getSpoofs().iterator();

    while (iterator.hasNext())
    {
      DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof)iterator.next();

      // Disabled entries and entries with a null or empty name or address are dropped from both
      // collections together, which keeps the indexes aligned.
      if (!spoof.isEnabled())
        continue;
      if ((spoof.getName() == null) || (spoof.getName().length() <= 0))
        continue;
      if ((spoof.getAddress() == null) || (spoof.getAddress().length() <= 0))
        continue;
      nameList.add(spoof.getName());
      this.spoofs.add(spoof);
    }

    this.names = new String[nameList.size()];
    this.names = (String[])nameList.toArray(this.names);
  }

  public final void receivedRequestAddress(ProxyEvent event) throws ProxyException {
    // -1 means no name pattern matched.
    int index = LocationPatterns.findMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), this.names);

    if (index == -1) {
      return;
    }
    DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof)this.spoofs.get(index);
    try
    {
      // Any resolution failure is rethrown wrapped in a ProxyException, and the remote address is
      // left as it was.
      event.setRemoteAddress(DnsResolver
        .resolve(spoof.getAddress()));
    } catch (Exception e) {
      throw new ProxyException(e);
    }
  }

  public final void receivedRequestURL(ProxyEvent event) throws ProxyException {
    // URL events get the same handling as address events, so a spoof applies whichever callback
    // the proxy delivers.
    receivedRequestAddress(event);
  }

  public final int getOrder() {
    return 70;
  }
}
