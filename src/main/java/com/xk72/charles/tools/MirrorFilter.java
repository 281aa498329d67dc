/*
 * Saves copies of successful responses for selected hosts under the configured save directory. At
 * response header time it checks host selection, a usable directory and status 200, then asks for
 * decoded bodies. It builds a sanitized host, port, directory and file path, creates an empty file
 * there and stores it on the event under this filter. Each response body chunk is then appended to
 * that file.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileOutputStream;

final class MirrorFilter extends ProxyAdapter implements CharlesToolFilter
{
  private File saveDirectory;
  private MirrorTool tool;
  
  MirrorFilter(MirrorTool tool)
  {
    this.tool = tool;
  }
  
  /**
   * A save path that is missing or not a directory sets saveDirectory to null, which turns
   * mirroring off until the next update.
   */
  public final void update(Configuration config)
  {
    saveDirectory = new File(((MirrorTool$MirrorConfiguration)config).getSavePath());
    if (!saveDirectory.exists() || !saveDirectory.isDirectory())
    {
      saveDirectory = null;
    }
  }

  public final void receivedResponseHeader(ProxyEvent event)
  {
    if (!tool.isHostSelected(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath()))
      return;
      
    if (saveDirectory == null)
      return;
      
    HttpFields responseHeader = (HttpFields)event.getResponseHeader();
    int status = responseHeader.getResponseStatus();
    if (status != 200)
      return;
    
    // turn on decoding of compression
    event.setWantResponseBodyDecoded();
    
    String path = event.getPath();
    // For "/docs/a.html" the offset is 5, so dirPath is "/docs/"; fileName is cut from getFile at
    // the same offset, which assumes getFile starts with the path. For "/docs/" the name is empty
    // and becomes index.html.
    int fileoffset = path.lastIndexOf('/');
    String dirPath = path.substring(0, fileoffset + 1);
    String fileName = event.getFile().substring(fileoffset + 1);
    if (fileName.length() == 0)
      fileName = "index.html";
      
    // Host, then "_port" when a port is set, then the directory. For example,
    // "example.com_8080/docs/" before sanitizing.
    String sanitizedDirPath = 
      MirrorTool.sanitizePath(
        event.getHost() +
        ((event.getPort() != -1) ? ("_" + event.getPort()) : "") + 
        dirPath, true);
    
    String sanitizedFileName = MirrorTool.sanitizePath(fileName, false);
    // Long names are cut to 200 characters.
    if (sanitizedFileName.length() > 200)
      sanitizedFileName = sanitizedFileName.substring(0, 200);
    
    try
    {
      File dir = new File(saveDirectory, sanitizedDirPath);
      File file = new File(dir, sanitizedFileName);
      // Skips the response if the canonical target falls outside the save directory.
      if (!file.getCanonicalPath().startsWith(saveDirectory.getCanonicalPath() + File.separator))
        return;
      dir.mkdirs();
      // Deleting and recreating replaces any earlier copy with an empty file before chunks are
      // appended.
      file.delete();
      file.createNewFile();
      event.setAttribute(this, file);
    }
    catch (java.io.IOException e)
    {
      try
      {
        System.err.println("Mirror failed for \"" + event.toURL() + "\": " + e);
      }
      catch (java.net.MalformedURLException e1)
      {
        System.err.println("Mirror failed for \"" + event.toString() + "\": " + e);
      }
    }
  }
  
  /**
   * Opens the file in append mode for each chunk and closes it after writing. A failure is logged
   * with the URL, or with the event's text if no URL can be built.
   */
  public final void receivingResponseBody(ProxyEvent event)
  {
    File f;
    if ((f = (File)event.getAttribute(this)) != null)
    {
      FileOutputStream fos = null;
      try
      {
        fos = new FileOutputStream(f, true);
        fos.write(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
        fos.close();
        fos = null;
      }
      catch (java.io.IOException e)
      {
        try
        {
          System.err.println("Mirror failed for \"" + event.toURL() + "\": " + e);
        }
        catch (java.net.MalformedURLException e1)
        {
          System.err.println("Mirror failed for \"" + event.toString() + "\": " + e);
        }
      }
    }
  }

  /**
   * Sort key among tool filters; the filters here use 10, 72, 100 and 200.
   */
  public final int getOrder()
  {
    return 200;
  }
}
