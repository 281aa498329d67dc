/*
 * Answers matching requests from local files instead of the remote server. update keeps
 * index-aligned arrays of enabled source patterns and mappings. receivedRequestURL walks the
 * matching mappings in order and resolves each destination either as one file or as a directory
 * joined with the decoded remaining request path. On the first usable file it starts a local
 * handler and points the event's remote address at the loopback host and the handler's port.
 * Mappings that yield no file are gathered into one message printed to standard output.
 * findLocalFile runs the same search and returns the file instead of redirecting the event.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.lib.UrlCodec;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration.MapLocalMapping;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapLocalFilter extends ProxyAdapter implements CharlesToolFilter
{
  private String[] sources;
  private List enabledMappings;
  
  public MapLocalFilter()
  {
    ;
  }
  
  /**
   * Keeps only enabled mappings with a non-empty source and dest, in configuration order, so a
   * match index into sources also indexes enabledMappings.
   */
  public final void update(Configuration config)
  {
    enabledMappings = new ArrayList();
    List srcList = new ArrayList();
    List mappings = ((MapLocalConfiguration)config).getMappings();
    for (Iterator it = mappings.iterator(); it.hasNext(); )
    {
      MapLocalMapping map = (MapLocalMapping)it.next();
      if (!map.isEnabled())
        continue;
      if (map.getSource() == null || map.getSource().length() == 0)
        continue;
      if (map.getDest() == null || map.getDest().length() == 0)
        continue;
      srcList.add(map.getSource());
      enabledMappings.add(map);
    }
    sources = new String[srcList.size()];
    sources = (String[])srcList.toArray(sources);
  }
  
  /**
   * Returns the first file a matching mapping resolves to, or null when none works; every failure
   * along the way is reported in one printed message.
   */
  private File findLocalFile(ProxyEvent event) throws java.io.IOException
  {
    int match = LocationPatterns.findMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), sources);
    StringBuffer failures = null;
    while (match != -1)
    {
      final MapLocalMapping mapping = (MapLocalMapping)enabledMappings.get(match);
      final String source = mapping.getSource();
      final String destString = mapping.getDest();
      boolean caseSensitive = mapping.isCaseSensitive();
      final File dest = new File(destString);
      // A destination that is a plain file is served for every request its source matches,
      // whatever the path.
      if (dest.exists())
      {
        if (!dest.isDirectory())
          return dest;
        
        // The leading "/" joins the decoded remainder as a child of dest; a null remainder
        // resolves to dest itself, which then fails the isFile check.
        String envPath = LocationPatterns.remainingPath(source, true, event.getPath());
        String path = "/" + ((envPath != null) ? UrlCodec.decode(envPath) : "");
        File file = new File(dest, path);
        // The candidate must exist, be a regular file and lie under dest once canonicalized, so a
        // remainder containing ".." that leads out of dest is reported instead of served.
        if (file.exists() && file.isFile() && isInsideDirectory(dest, file))
        {
          if (!caseSensitive || isCaseSensitivePath(dest, file))
          {
            return file;
          }
          else
          {
            if (failures == null)
              failures = new StringBuffer();
            failures.append("Map Local: " + source + ": requested file doesn't exist case-sensitive so not serving: " + file + '\n');
          }
        }
        else
        {
          if (failures == null)
            failures = new StringBuffer();
          failures.append("Map Local: " + source + ": requested file doesn't exist so not serving: " + file + '\n');
        }
      }
      else
      {
        if (failures == null)
          failures = new StringBuffer();
        failures.append("Map Local: " + source + ": destination doesn't exist: " + destString + '\n');
      }
      // The search resumes just after the failed index, so later mappings that also match still
      // get a chance.
      match = LocationPatterns.findNextMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), sources, match + 1);
    }
    if (failures != null)
    {
      System.out.println(failures.toString().trim());
    }
    return null;
  }
  
  /**
   * Runs the findLocalFile search inline, keeping the resolved file in a local variable. When
   * nothing resolves, the event is left alone and the request goes to its normal destination.
   */
  public final void receivedRequestURL(ProxyEvent event) throws ProxyException
  {
    try
    {
      int match = LocationPatterns.findMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), sources);
      File file = null;
      
      StringBuffer failures = null;
      
      while (match != -1)
      {
        final MapLocalMapping mapping = (MapLocalMapping)enabledMappings.get(match);
        final String source = mapping.getSource();
        final String destString = mapping.getDest();
        boolean caseSensitive = mapping.isCaseSensitive();
        final File dest = new File(destString);
        if (!dest.exists())
        {
          if (failures == null)
            failures = new StringBuffer();
          failures.append("Map Local: " + source + ": destination doesn't exist: " + destString + '\n');
        }
        else
        {
          if (!dest.isDirectory())
          {
            file = dest;
            break;
          }
          
          String envPath = LocationPatterns.remainingPath(source, true, event.getPath());
          String path = "/" + ((envPath != null) ? UrlCodec.decode(envPath) : "");
          File candidate = new File(dest, path);
          if (candidate.exists() && candidate.isFile() && isInsideDirectory(dest, candidate))
          {
            if (!caseSensitive || isCaseSensitivePath(dest, candidate))
            {
              file = candidate;
              break;
            }
            else
            {
              if (failures == null)
                failures = new StringBuffer();
              failures.append("Map Local: " + source + ": requested file doesn't exist case-sensitive so not serving: " + candidate + '\n');
            }
          }
          else
          {
            if (failures == null)
              failures = new StringBuffer();
            failures.append("Map Local: " + source + ": requested file doesn't exist so not serving: " + candidate + '\n');
          }
        }
        match = LocationPatterns.findNextMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), sources, match + 1);
      }
  
      if (failures != null)
        System.out.println(failures.toString().trim());
      
  
      if (file != null)
      {
        PlainFileHandler handler;
        
        // The protocol is compared case-sensitively with "https"; only an exact match gets the SSL
        // handler.
        if (event.getProtocol().equals("https"))
          handler = new LocalSSLSocketHandler(file);
        else
          handler = new PlainFileHandler(file);
        // getByName(null) yields the loopback address, so together with the handler's port the
        // proxy connects to the local handler.
        event.setRemoteAddress(InetAddress.getByName(null));
        event.setRemotePort(handler.getPort());
      }
    }
    catch (IOException e)
    {
      // Canonical path lookups and handler creation can throw IOException; it is wrapped so the
      // proxy callback signature holds.
      throw new ProxyException(e);
    }
  }
  
  // checks that file resolves to a location within dir
  private static boolean isInsideDirectory(File dir, File file) throws java.io.IOException
  {
    // Appending the separator stops a sibling such as /srv/database from passing as inside
    // /srv/data. It also means the directory itself does not count as inside.
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    if (!dirPath.endsWith(File.separator))
      dirPath = dirPath + File.separator;
    return filePath.startsWith(dirPath);
  }
  
  // checks that file is in dir with the same case as specified
  private static boolean isCaseSensitivePath(File dir, File file) throws java.io.IOException
  {
    // Walks from the file up to dir, comparing each name with its canonical name. On a file system
    // that ignores case, a request for Index.html when the file is index.html fails here. If the
    // walk never meets dir, the result is true.
    File f = file;
    while (f != null && !f.equals(dir))
    {
      File parent = f.getParentFile();
      String name = f.getName();
      if (!name.equals(f.getCanonicalFile().getName()))
        return false;
      f = parent;
    }
    return true;
  }

  /**
   * Sort key among tool filters; the filters here use 10, 72, 100 and 200.
   */
  public final int getOrder()
  {
    return 72;
  }
}
