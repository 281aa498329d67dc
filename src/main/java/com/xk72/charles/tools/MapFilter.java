/*
 * Redirects proxied requests that match an enabled source location pattern to the mapping's
 * destination protocol, host, port and path, and rewrites Set-Cookie paths and domains in the
 * response back toward the original location. update keeps two index-aligned collections, so the
 * index LocationPatterns returns for sources also selects the entry in mappings. The address
 * callback rewrites only protocol, host and port. The URL callback then either finishes the path
 * for the mapping already chosen or runs a full match of its own. The chosen mapping is stored on
 * the event under this filter as key, along with ORIG_HOST and ORIG_PATH attributes, which the
 * Host header and cookie rewrites read later.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.lib.cookie.Cookie;
import com.xk72.charles.tools.MapTool.MapConfiguration;
import com.xk72.charles.tools.MapTool.MapConfiguration.MapMapping;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapFilter extends ProxyAdapter implements CharlesToolFilter
{
  /**
   * Source patterns in the same order as mappings, so sources[i] belongs to mappings.get(i).
   */
  private String[] sources;
  private List mappings;

  private String pendingHost;
  private String pendingPath;

  public MapFilter()
  {
    ;
  }

  /**
   * Rebuilds both collections from the configuration on every call. Disabled mappings and those
   * with a null or empty source or dest are dropped from both, which keeps the indices aligned.
   * The cast means any configuration other than MapConfiguration throws ClassCastException.
   */
  public final void update(Configuration config)
  {
    List mappings = new ArrayList();
    List patterns = new ArrayList();
    for (Iterator it = ((MapConfiguration)config).getMappings().iterator(); it.hasNext();)
    {
      MapMapping map = (MapMapping)it.next();
      if (!map.isEnabled())
        continue;
      if (map.getSource() == null || map.getSource().length() == 0)
        continue;
      if (map.getDest() == null || map.getDest().length() == 0)
        continue;
      patterns.add(map.getSource());
      mappings.add(map);
    }
    this.mappings = mappings;
    sources = new String[patterns.size()];
    sources = (String[])patterns.toArray(sources);
  }

  /* (non-Javadoc)
   * Overridden to remap host names corresponding to host name patterns.
   */
  public final void receivedRequestAddress(ProxyEvent event)
  {
    // Passes true so that only protocol, host and port change at this stage; receivedRequestURL
    // handles the path.
    mapRequest(event, true);
  }

  public final void receivedRequestURL(ProxyEvent event)
  {
    // If the address step already matched, its mapping is reused, because matching again would
    // test the host it has already rewritten.
    MapMapping mapping = (MapMapping)event.getAttribute(this);
    if (mapping != null)
    {
      // Replaces the path recorded at address time with the path as it stands now, before
      // applyMapping changes it.
      event.setAttribute("MapFilter.ORIG_PATH", event.getPath());
      applyMapping(event, mapping, false);
      return;
    }
    mapRequest(event, false);
  }

  /**
   * Finds the first source matching the event's location. On a match it records the original host
   * and path, applies the mapping, tags the event with the mapping and returns true. Without a
   * match it leaves the event unchanged and returns false.
   */
  private boolean mapRequest(ProxyEvent event, boolean ignorePaths)
  {
    int match = LocationPatterns.findMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), sources);
    if (match != -1)
    {
      final MapMapping mapping = (MapMapping)mappings.get(match);

      // The port is appended only when it differs from the default. For example, a.com on port
      // 8080 with default 80 gives "a.com:8080", while a.com on port 443 with default 443 gives
      // "a.com".
      event.setAttribute("MapFilter.ORIG_HOST", event.getHost() + ((event.getPort() != event.getDefaultPort()) ? (":" + event.getPort()) :  "") );
      event.setAttribute("MapFilter.ORIG_PATH", event.getPath());

      applyMapping(event, mapping, ignorePaths);
      // Keyed by this filter; the later request and response callbacks act only on events that
      // carry this attribute.
      event.setAttribute(this, mapping);
      return true;
    }
    return false;
  }

  /**
   * Applies the parts the destination supplies: protocol, then authority, then path unless
   * ignorePaths is set. Any part the destination lacks is left as it was on the event.
   */
  private static void applyMapping(ProxyEvent event, MapMapping mapping, boolean ignorePaths)
  {
    String destString = mapping.getDest();

    String protocol = LocationPatterns.getProtocol(destString);
    String authority = LocationPatterns.authorityOf(destString);
    if (protocol != null)
    {
      event.setProtocol(protocol);
      // Only http and https reset the default port; any other protocol leaves it unchanged.
      if (protocol.equalsIgnoreCase("http"))
        event.setDefaultPort(80);
      else if (protocol.equalsIgnoreCase("https"))
        event.setDefaultPort(443);
    }
    if (authority != null)
    {
      // For a destination authority of "b.com:8080", the host becomes b.com and the port 8080.
      // With a non-numeric port the host has already changed, the error is logged and the old port
      // is kept.
      int portDelim = authority.indexOf(':');
      if (portDelim != -1)
      {
        event.setHost(authority.substring(0, portDelim));
        try
        {
          int port = Integer.parseInt(authority.substring(portDelim + 1));
          event.setPort(port);
        }
        catch (NumberFormatException e)
        {
          System.err.println("Invalid new port in: " + authority);
        }
      }
      else
      {
        // A destination with no protocol keeps the request's original port.
        event.setHost(authority);
        // cheap way to remove port reference
        if (protocol != null)
          event.setPort(-1);
      }
      // Clears any remote address already set on the event, since it was resolved for the old
      // host.
      event.setRemoteAddress(null);
    }

    if (!ignorePaths)
    {
      // The new path is the destination path followed by the part of the request path that lies
      // past the source pattern, as LocationPatterns.remainingPath reports it; a null tail adds
      // nothing.
      String path = LocationPatterns.getPath(destString, false);
      if (path != null)
      {
        String source = mapping.getSource();
        String locationTail = LocationPatterns.remainingPath(source, LocationPatterns.remainderFlag(source), event.getPath());
        event.setPath(path + (locationTail != null ? locationTail : ""));
      }
    }
  }

  /**
   * Replaces every Host field with the destination authority, including any port. A destination
   * without an authority leaves the header untouched.
   */
  public final void receivedRequestHeader(ProxyEvent event)
  {
    MapMapping mapping;
    if ((mapping = (MapMapping)event.getAttribute(this)) != null)
    {
      final HttpMessage fields;
      if ((fields = event.getRequestHeader()) != null)
      {
        final String host;
        if ((host = LocationPatterns.authorityOf(mapping.getDest())) != null)
        {
          fields.removeField("Host");
          fields.addField("Host", host);
        }
      }
    }
  }

  public final void receivedResponseHeader(ProxyEvent event)
  {
    MapMapping mapping;
    if ((mapping = (MapMapping)event.getAttribute(this)) != null)
    {
      final HttpMessage fields;
      if ((fields = event.getResponseHeader()) != null)
      {
        // All Set-Cookie fields are removed first, then each original header is re-added once with
        // its cookies rewritten. This keeps the header count the same and avoids duplicates.
        String[] cookieHeaders = fields.getFieldValues("Set-Cookie");
        if (cookieHeaders != null)
        {
          fields.removeField("Set-Cookie");
          for (int i = 0; i < cookieHeaders.length; i++)
          {
            List cookies = Cookie.parseSetCookieHeader(cookieHeaders[i]);
            for (Iterator it = cookies.iterator(); it.hasNext();)
              rewriteCookie((Cookie)it.next(), mapping, event);
            fields.addField("Set-Cookie", Cookie.format(cookies));
          }
        }
      }
    }
  }

  /**
   * A cookie path under the parent of the destination path has that prefix swapped for the parent
   * of the source path as matched against the original request path. Any domain is replaced by
   * ORIG_HOST, which can include ":port".
   */
  private void rewriteCookie(Cookie cookie, MapMapping mapping, ProxyEvent event)
  {
    if (cookie.getPath() != null)
    {
      String path = cookie.getPath();
      String sourcePath = parentPath(LocationPatterns.getPath(mapping.getDest(), true));
      if (path.startsWith(sourcePath))
      {
        String ppath = parentPath(LocationPatterns.sourcePath(mapping.getSource(), (String)event.getAttribute("MapFilter.ORIG_PATH")));
        cookie.setPath(ppath + path.substring(sourcePath.length()));
      }
    }
    if (cookie.getDomain() != null)
      cookie.setDomain((String)event.getAttribute("MapFilter.ORIG_HOST"));
  }

  /**
   * Drops the last segment: "/a/b" gives "/a", "/a" gives "/", and "a" with no slash gives "".
   */
  private static String parentPath(String path)
  {
    int offset = path.lastIndexOf('/');
    if (offset > 0)
      return path.substring(0, offset);
    else if (offset == 0)
      return "/";
    else
      return "";
  }

  /**
   * Sort key among tool filters; the filters here use 10, 72, 100 and 200.
   */
  public final int getOrder()
  {
    return 10;
  }
}
