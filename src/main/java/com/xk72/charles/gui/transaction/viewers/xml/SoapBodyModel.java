package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCTreeModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Tree of the SOAP calls of an exchange: one row per call, holding its Parameters and its Result or
 * Fault, each shown as DOM nodes.
 */
final class SoapBodyModel extends RPCTreeModel
{
  SoapBodyModel(RPCMethodList methods)
  {
    // The document model gets no document; it only answers for DOM nodes below the parts.
    super(methods, new XmlDocumentModel((Node) null));
  }

  protected List parts(RPCMethod method)
  {
    List parts = new ArrayList();
    // Parameters is always a row, even when the call has none; Result and Fault appear only when
    // set.
    parts.add(new ValueNode("Parameters", method.getParams(), "Parameters", ""));
    if (method.getResult() != null)
      parts.add(new ValueNode("Result", method.getResult()));
    if (method.getError() != null)
      parts.add(new ValueNode("Fault", method.getError()));
    return parts;
  }
}
