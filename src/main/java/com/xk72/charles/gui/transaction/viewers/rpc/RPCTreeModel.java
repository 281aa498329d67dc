package com.xk72.charles.gui.transaction.viewers.rpc;

import com.xk72.charles.gui.transaction.viewers.base.ValueTreeModel;

import java.util.List;

/**
 * Name/Type/Value tree of the calls of an RPC exchange: one row per call, holding the parts the
 * protocol names (its parameters and its result or error). The values inside the parts are left
 * to the value tree of the protocol (JSON values, DOM nodes) given to the constructor.
 */
public abstract class RPCTreeModel extends ValueTreeModel
{
  private ValueTreeModel values;

  protected RPCTreeModel(RPCMethodList methods, ValueTreeModel values)
  {
    super(methods);
    // values answers for every node below the parts of a call: its children, its Type and its
    // Value.
    this.values = values;
  }

  /**
   * The children of a call, each a ValueNode naming one of its parts.
   */
  protected abstract List parts(RPCMethod method);

  /**
   * parts is built again on every call, so it must give the same parts in the same order each
   * time, or the rows and their counts disagree.
   */
  protected Object getChildAt(Object parent, int row)
  {
    if (parent instanceof RPCMethodList)
      return ((RPCMethodList) parent).get(row);
    if (parent instanceof RPCMethod)
      return parts((RPCMethod) parent).get(row);
    return values.getChild(parent, row);
  }

  protected int countChildren(Object node)
  {
    if (node instanceof RPCMethodList)
      return ((RPCMethodList) node).size();
    if (node instanceof RPCMethod)
      return parts((RPCMethod) node).size();
    return values.getChildCount(node);
  }

  // The value tree answers for an unwrapped value in its Type (1) and Value (2) columns.

  protected String getTypeName(Object node)
  {
    if (node instanceof RPCMethod)
      return "Method";
    return (String) values.getValueAt(node, 1);
  }

  protected Object formatValue(Object node)
  {
    // The list and the calls have no value of their own, so that column stays empty.
    if (node instanceof RPCMethod || node instanceof RPCMethodList)
      return null;
    return values.getValueAt(node, 2);
  }
}
