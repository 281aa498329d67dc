/*
 * Provides a simple filter tool with no keyboard accelerator whose filter is a
 * ClientProcessFilter. It also offers two static helpers that look up the name of the local
 * process owning a proxied client connection. lookupLsofProcess asks lsof about the event's
 * client-local endpoint. lookupNetstatProcess scans netstat output for a row whose two addresses
 * equal the client and client-local endpoints. Each helper returns null when nothing matches or
 * when anything is thrown, and prints the stack trace in the second case.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.proxy.ProxyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

public class ClientProcessTool extends AbstractSimpleFilterTool
{
  private static int order = 100;

  public ClientProcessTool()
  {
    super(CharlesContext.getInstance().getBundle().getString("tools.ClientProcess.name"));
  }

  public KeyStroke getAccelerator()
  {
    return null;
  }

  protected CharlesToolFilter newFilter()
  {
    return new ClientProcessFilter(this);
  }

  protected String getBlurb()
  {
    return ctx.getBundle().getString("tools.ClientProcess.blurb");
  }

  protected String getHelp()
  {
    return ctx.getBundle().getString("tools.ClientProcess.help");
  }

  public static String lookupLsofProcess(ProxyEvent event)
  {
    try
    {
      String address = event.getClientLocalAddress().getHostAddress() + ":" + event.getClientLocalPort();

      // +c 0 keeps full command names, -n and -P skip host and port name lookups, -l keeps user
      // IDs numeric, -M skips portmapper lookups, and -F cn prints field output limited to command
      // and name, one field per line prefixed by its letter.
      Process process = Runtime.getRuntime().exec(new String[] { "lsof", "+c", "0", "-i", "@" + address, "-n", "-l", "-M", "-P", "-F", "cn" });

      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      // Stays null if lsof prints no command line; when several processes match, the loop keeps
      // the last one listed.
      String processName = null;

      // lines starting with 'c' carry the command name
      for (String line = reader.readLine(); line != null; line = reader.readLine())

        if (line.startsWith("c"))
          processName = line.substring(1);

      reader.close();

      // waitFor comes only after the output is fully read, because a child blocked on a full
      // output pipe would never exit. A nonzero status is only logged, and any name already read
      // is still returned.
      int exitStatus = process.waitFor();
      if (exitStatus != 0)
        System.err.println("ClientExecutableTool: Exit status from lsof was: " + exitStatus);

      process.destroy();

      return processName;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return null;
  }

  public static String lookupNetstatProcess(ProxyEvent event)
  {
    try
    {
      String clientAddress = event.getClientAddress().getHostAddress() + ":" + event.getClientPort();

      String clientLocalAddress = event.getClientLocalAddress().getHostAddress() + ":" + event.getClientLocalPort();

      String processName = null;
      // -n keeps addresses numeric, -b lists the owning executable under each connection, and -p
      // TCP limits output to TCP connections.
      Process process = Runtime.getRuntime().exec(new String[] { "netstat", "-nb", "-p", "TCP" });

      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      // Scanning continues to the end of the output, so a later matching row overrides an earlier
      // one.
      for (String line = reader.readLine(); line != null; line = reader.readLine())
      {
        StringTokenizer tokenizer = new StringTokenizer(line);
        // Only lines with exactly five tokens are treated as connection rows; the second and third
        // tokens are the addresses and the others are skipped.
        if (tokenizer.countTokens() != 5)
          continue;
        tokenizer.nextToken();
        String firstAddress = tokenizer.nextToken();
        String secondAddress = tokenizer.nextToken();
        tokenizer.nextToken();
        tokenizer.nextToken();

        if ((!firstAddress.equals(clientAddress)) || (!secondAddress.equals(clientLocalAddress)))
          continue;
        // the following non-blank lines name the owning process
        StringBuffer processInfo = new StringBuffer();
        // Detail lines are read up to the first blank line or the end of output and joined with
        // single spaces.
        String detailLine = reader.readLine();
        while ((detailLine != null) && (detailLine.trim().length() > 0))
        {
          processInfo.append(detailLine);
          processInfo.append(" ");
          detailLine = reader.readLine();
        }
        processName = processInfo.toString().trim();
        // A bracketed name such as [app.exe] is reduced to app.exe. Otherwise the joined text
        // stays in processName and is returned if no later row matches.
        if ((!processName.startsWith("[")) || (!processName.endsWith("]")))
          continue;
        processName = processName.substring(1, processName.length() - 1);
      }

      reader.close();

      int exitStatus = process.waitFor();
      if (exitStatus != 0)
        System.err.println("ClientExecutableTool: Exit status from netstat was: " + exitStatus);

      process.destroy();

      return processName;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return null;
  }
}
