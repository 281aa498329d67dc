package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.model.NamedValue;
import com.xk72.charles.model.TransactionHelper;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

/**
 * Records which local process made each request, as the "Client Process" property of the
 * transaction. The process is found with netstat on Windows and lsof elsewhere; requests from
 * another machine, or whose process cannot be found, get no property.
 */
final class ClientProcessFilter extends ProxyAdapter implements CharlesToolFilter
{
  private ClientProcessTool tool;

  ClientProcessFilter(ClientProcessTool tool)
  {
    this.tool = tool;
  }

  public final void update(Configuration config)
  {
  }

  public final void receivedRequestHeader(ProxyEvent event)
  {
    // Both addresses are needed for the local check below, so without them nothing is recorded.
    if (!tool.isActiveFor(event) || event.getClientAddress() == null || event.getClientLocalAddress() == null)
      return;
    // Only a client on this machine has a process that lsof or netstat can name.
    if (!event.getClientAddress().isLoopbackAddress() && !event.getClientAddress().equals(event.getClientLocalAddress()))
      return;

    String process;
    // A missing os.name falls to lsof. Keep this prefix test in step with NativeSupport.isWindows.
    if (System.getProperty("os.name", "").startsWith("Windows"))
      process = ClientProcessTool.lookupNetstatProcess(event);
    else
      process = ClientProcessTool.lookupLsofProcess(event);
    // Null means no process was found, and no property is added.
    if (process != null)
      event.addToListAttribute(TransactionHelper.TRANSACTION_PROPERTIES_KEY, new NamedValue("Client Process", process));
  }

  public final int getOrder()
  {
    // Shares order 100 with other filters.
    return 100;
  }
}
