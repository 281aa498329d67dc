package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCTreeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of JSON-RPC calls: one row per method holding its params and the result or error of the
 * response, each shown as a JSON tree.
 */
final class JSONRPCTreeTableModel extends RPCTreeModel
{
  JSONRPCTreeTableModel(RPCMethodList methods)
  {
    // A JSON tree model with no root of its own goes to the base model.
    super(methods, new JSONTreeTableModel(null));
  }

  protected List parts(RPCMethod method)
  {
    List parts = new ArrayList();
    // Null parts are left out, so a method has zero to three children, always in the order Params,
    // Result, Error.
    if (method.getParams() != null)
      parts.add(new ValueNode("Params", method.getParams()));
    if (method.getResult() != null)
      parts.add(new ValueNode("Result", method.getResult()));
    if (method.getError() != null)
      parts.add(new ValueNode("Error", method.getError()));
    return parts;
  }
}
