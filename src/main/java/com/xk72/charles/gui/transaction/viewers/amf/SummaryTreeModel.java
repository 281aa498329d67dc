package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.transaction.viewers.base.ValueNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of the AMF summary: a row per call, named after it and valued with the response target,
 * holding the request data and the response data.
 */
final class SummaryTreeModel extends AmfTreeTableModel
{
  SummaryTreeModel(AMFMethodList methods)
  {
    // The root is the method list, whose elements are the rows.
    super(methods);
  }

  protected List children(Object node)
  {
    // The calls are rows of their own, named after their method
    if (node instanceof AMFMethodList)
      return (List) node;
    // Every call has exactly two children, Request then Response, even when their data is null.
    if (node instanceof SummaryRow)
    {
      SummaryRow row = (SummaryRow) node;
      List children = new ArrayList();
      children.add(new ValueNode("Request", row.getRequestData()));
      children.add(new ValueNode("Response", row.getResponseData()));
      return children;
    }
    return super.children(node);
  }

  protected String getTypeName(Object node)
  {
    if (node instanceof SummaryRow)
      return "Call";
    return super.getTypeName(node);
  }

  protected Object formatValue(Object node)
  {
    // The call's value column shows the response target, which may be null.
    if (node instanceof SummaryRow)
      return ((SummaryRow) node).getResponseTarget();
    return super.formatValue(node);
  }
}
