/*
 * Adds a Referer header to .swf requests that lack one, naming the HTML page that referenced the
 * file. As HTML response bodies arrive, it scans the text gathered so far for values ending in
 * ".swf". It resolves each against the page URL and records swf URL to page URL in a map shared by
 * all events. A later request for that exact URL without a Referer gets the page URL. The response
 * header callback asks for decoded bodies so the scan sees text rather than compressed bytes.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.net.URL;
import java.util.HashMap;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.PatternMatcherInput;

public final class SwfRefererFilter extends ProxyAdapter implements CharlesToolFilter
{
  /**
   * Event attribute holding each response's accumulated body text.
   */
  private static final String bodyAttributeKey = "charles.SwfReferer.body";

  /**
   * Characters kept in the buffer between chunks.
   */
  private static final int MAX_BODY_LENGTH = 2048;
  
  private Perl5Util perl = new Perl5Util();
  /**
   * Keys are swf URL strings and values are the page URLs that referenced them.
   */
  private HashMap referers = new HashMap();

  private RefererEnhancementTool tool;

  public SwfRefererFilter(RefererEnhancementTool tool)
  {
    ;
  }

  public final void update(Configuration config)
  {
  }

  /* (non-Javadoc)
   * @see com.xk72.proxy.ProxyAdapter#receivedRequestHeader(com.xk72.proxy.ProxyEvent)
   */
  public final void receivedRequestHeader(ProxyEvent event)
  {
    // An existing Referer is never replaced.
    if (event.getRequestHeader().get("Referer") == null)
    {
      URL u;
      try
      {
        u = event.toURL();
      }
      catch (Exception e)
      {
        System.err.println("SwfReferer.receivedResponse: making url from \"" + event + "\": " + e);
        return;
      }
      // The lookup needs the exact string form of the request URL.
      URL referer = (URL)referers.get(u.toString());
      if (referer != null)
        event.getRequestHeader().addField("Referer", referer.toString());
    }
  }

  public final void receivedResponseHeader(ProxyEvent event)
  {
    event.setWantResponseBodyDecoded();
  }
  
  public final void receivingResponseBody(ProxyEvent event)
  {
    String mediatype = ContentTypes.getMediaType(event.getResponseHeader());
    if (mediatype != null)
    {
      // Only an exact "text/html" media type is scanned.
      if (mediatype.equals("text/html"))
      {
        StringBuffer buf = (StringBuffer)event.getAttribute(bodyAttributeKey);
        if (buf == null)
        {
          buf = new StringBuffer();
          event.setAttribute(bodyAttributeKey, buf);
        }
        
        URL u;
        try
        {
          u = event.toURL();
        }
        catch (Exception e)
        {
          System.err.println("SwfReferer.receivedResponse: making url from \"" + event + "\": " + e);
          return;
        }
        buf.append(new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength()));
        
        PatternMatcherInput in = new PatternMatcherInput(buf.toString());
        while (perl.match("/([^=\"'<>]+\\.swf)[\"'\\s>]/is", in))
        {
          String swf = perl.group(1);
          try
          {
            URL swfUrl = new URL(u, swf);
            // A later page referencing the same swf overwrites the earlier entry.
            referers.put(swfUrl.toString(), event.toURL());
          }
          catch (Exception e)
          {
            System.err.println("SwfReferer.receivedResponse: making swf url from \"" + swf + "\": " + e);
          }
        }
        // shrink buffer 
        if (buf.length() > MAX_BODY_LENGTH)
          buf.delete(0, buf.length() - MAX_BODY_LENGTH);
      }
    }
  }
  
  /**
   * Sort key among tool filters; the filters here use 10, 72, 100 and 200.
   */
  public final int getOrder()
  {
    return 100;
  }
}
