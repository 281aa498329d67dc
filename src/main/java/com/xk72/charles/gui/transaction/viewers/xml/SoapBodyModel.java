package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of the SOAP calls of an exchange: one row per call, holding its Parameters and its Result or
 * Fault, each shown as DOM nodes.
 */
final class SoapBodyModel extends XmlDocumentModel
{
  SoapBodyModel(RPCMethodList methods)
  {
    super((Object) methods);
  }

  protected Object getChildAt(Object parent, int row)
  {
    if (parent instanceof RPCMethodList)
      return ((RPCMethodList) parent).get(row);
    if (parent instanceof RPCMethod)
      return parts((RPCMethod) parent).get(row);
    return super.getChildAt(parent, row);
  }

  protected int countChildren(Object node)
  {
    if (node instanceof RPCMethodList)
      return ((RPCMethodList) node).size();
    if (node instanceof RPCMethod)
      return parts((RPCMethod) node).size();
    return super.countChildren(node);
  }

  private static List parts(RPCMethod method)
  {
    List parts = new ArrayList();
    parts.add(new ValueNode("Parameters", method.getParams(), "Parameters", ""));
    if (method.getResult() != null)
      parts.add(new ValueNode("Result", method.getResult()));
    if (method.getError() != null)
      parts.add(new ValueNode("Fault", method.getError()));
    return parts;
  }

  protected String getTypeName(Object node)
  {
    if (node instanceof RPCMethod)
      return "Method";
    return super.getTypeName(node);
  }

  protected Object formatValue(Object node)
  {
    if (node instanceof RPCMethod)
      return null;
    return super.formatValue(node);
  }
}
