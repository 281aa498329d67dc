package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

/**
 * Prevents caching for the locations the tool is active for: requests lose their conditional
 * headers so the server always sends the full response, and responses lose their caching
 * headers and are marked not to be cached.
 */
final class NoCachingFilter extends ProxyAdapter implements CharlesToolFilter
{
  private NoCachingTool tool;

  NoCachingFilter(NoCachingTool tool)
  {
    this.tool = tool;
  }

  /**
   * Nothing to read here. Whether the tool applies is checked for each event through the tool.
   */
  public final void update(Configuration config)
  {
  }

  public final void receivedRequestHeader(ProxyEvent event)
  {
    HttpMessage header = event.getRequestHeader();
    if (header != null && tool.isActiveFor(event))
    {
      // Without If-Modified-Since or If-None-Match, the server cannot answer 304 Not Modified and
      // must send the full body.
      header.removeField("If-Modified-Since");
      header.removeField("If-None-Match");
      header.removeField("Cache-Control");
      header.removeField("Pragma");
      header.addField("Pragma", "no-cache");
      header.addField("Cache-Control", "no-cache");
    }
  }

  public final void receivedResponseHeader(ProxyEvent event)
  {
    HttpMessage header = event.getResponseHeader();
    if (header != null && tool.isActiveFor(event))
    {
      header.removeField("Expires");
      header.removeField("Last-Modified");
      header.removeField("ETag");
      header.removeField("Cache-Control");
      header.removeField("Pragma");
      // "Expires: 0" is not a valid date, and HTTP caches treat that as already expired.
      header.addField("Expires", "0");
      header.addField("Cache-Control", "no-cache");
      header.addField("Pragma", "no-cache");
    }
  }

  public final int getOrder()
  {
    return 100;
  }
}
