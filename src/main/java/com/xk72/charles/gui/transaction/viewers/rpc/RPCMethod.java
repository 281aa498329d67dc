package com.xk72.charles.gui.transaction.viewers.rpc;

/**
 * One remote call of an RPC exchange: the method name, its parameters and the result or error the
 * response gave. The values are whatever the protocol's parser produced (DOM nodes, JSON values).
 */
public class RPCMethod
{
  /**
   * These hold whatever objects the parser set, and stay null until set.
   */
  private String name;
  private Object params;
  private Object result;
  private Object error;

  public void setName(String name)
  {
    this.name = name;
  }

  public Object getParams()
  {
    return params;
  }

  public void setParams(Object params)
  {
    this.params = params;
  }

  public Object getResult()
  {
    return result;
  }

  public void setResult(Object result)
  {
    this.result = result;
  }

  public Object getError()
  {
    return error;
  }

  public void setError(Object error)
  {
    this.error = error;
  }

  /**
   * This is the only way to read the name back; it is null until setName is called.
   */
  public String toString()
  {
    return name;
  }
}
