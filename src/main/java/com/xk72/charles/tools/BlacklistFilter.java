package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.util.List;

/**
 * Refuses requests to blacklisted locations: the request fails with an error before it is sent
 * to the remote host, and the client gets the proxy's error response.
 */
final class BlacklistFilter extends ProxyAdapter implements CharlesToolFilter
{
  private List locations;

  /**
   * The tool is not kept. The filter depends only on what update supplies.
   */
  BlacklistFilter(BlacklistTool tool)
  {
  }

  public final void update(Configuration config)
  {
    // Until the first update, locations is null and nothing is refused.
    locations = ((BlacklistTool$BlacklistConfiguration)config).getLocations().getLocationPatterns();
  }

  public final void receivedRequestURL(ProxyEvent event) throws ProxyException
  {
    // The thrown ProxyException fails the request. The message shows protocol, host and file, but
    // not the port.
    if (locations != null && LocationPatterns.matches(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), locations))
      throw new ProxyException("Blacklisted: " + event.getProtocol() + "://" + event.getHost() + event.getFile());
  }

  public final int getOrder()
  {
    // Ahead of every other tool filter, so a refused request is not mapped or rewritten first.
    return 1;
  }
}
