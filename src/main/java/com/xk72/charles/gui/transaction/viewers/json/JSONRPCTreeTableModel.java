package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of JSON-RPC calls: one row per method holding its params and the result or error of the
 * response, each shown as a JSON tree.
 */
final class JSONRPCTreeTableModel extends JSONTreeTableModel
{
  JSONRPCTreeTableModel(RPCMethodList methods)
  {
    super(methods);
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
    if (method.getParams() != null)
      parts.add(new ValueNode("Params", method.getParams()));
    if (method.getResult() != null)
      parts.add(new ValueNode("Result", method.getResult()));
    if (method.getError() != null)
      parts.add(new ValueNode("Error", method.getError()));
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
    if (node instanceof RPCMethod || node instanceof RPCMethodList)
      return null;
    return super.formatValue(node);
  }
}
