package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

/**
 * Strips cookies in both directions: the Cookie header from requests and the Set-Cookie headers
 * from responses, for the locations the tool is active for.
 */
final class BlockCookiesFilter extends ProxyAdapter implements CharlesToolFilter
{
  private BlockCookiesTool tool;

  BlockCookiesFilter(BlockCookiesTool tool)
  {
    this.tool = tool;
  }

  public final void update(Configuration config)
  {
  }

  public final void receivedRequestHeader(ProxyEvent event)
  {
    HttpMessage header = event.getRequestHeader();
    // With no header, or a location the tool is not active for, the message is left untouched.
    if (header != null && tool.isActiveFor(event))
    {
      header.removeField("Cookie");
      // The older Cookie2 header is removed as well.
      header.removeField("Cookie2");
    }
  }

  public final void receivedResponseHeader(ProxyEvent event)
  {
    HttpMessage header = event.getResponseHeader();
    if (header != null && tool.isActiveFor(event))
    {
      header.removeField("Set-Cookie");
      // Set-Cookie2 is removed as well.
      header.removeField("Set-Cookie2");
    }
  }

  public final int getOrder()
  {
    // Shares order 100 with other filters, so its place among them is not fixed here.
    return 100;
  }
}
