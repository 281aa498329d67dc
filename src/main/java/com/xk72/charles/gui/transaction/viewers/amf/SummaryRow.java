package com.xk72.charles.gui.transaction.viewers.amf;

/**
 * One call in the AMF summary: the request body's target and data, and the response target and
 * data paired with it.
 */
public class SummaryRow
{
  private String name;
  private Object requestData;
  private String responseTarget;
  private Object responseData;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Object getRequestData()
  {
    return requestData;
  }

  public void setRequestData(Object requestData)
  {
    this.requestData = requestData;
  }

  public String getResponseTarget()
  {
    return responseTarget;
  }

  public void setResponseTarget(String responseTarget)
  {
    this.responseTarget = responseTarget;
  }

  public Object getResponseData()
  {
    return responseData;
  }

  public void setResponseData(Object responseData)
  {
    this.responseData = responseData;
  }

  /**
   * The tree labels the row with this; null until setName is called.
   */
  public String toString()
  {
    return name;
  }
}
