package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFTypedObject;
import com.xk72.amf.AMFXml;
import com.xk72.amf.AmfBody;
import com.xk72.amf.AmfHeader;
import com.xk72.amf.AmfMessage;
import com.xk72.amf.AmfReference;
import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.gui.transaction.viewers.base.ValueTreeModel;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * Name/Type/Value tree of decoded AMF values: a message's headers and bodies, the members of
 * objects and mixed arrays in their order, and array elements by index. References stay leaves;
 * findPath finds the object a reference points to.
 */
public class AmfTreeTableModel extends ValueTreeModel
{
  public AmfTreeTableModel(Object root)
  {
    super(root);
  }

  protected Object getChildAt(Object parent, int row)
  {
    // The child list is rebuilt on every call, so each lookup gets fresh ValueNodes; ValueNode
    // equality keeps them matching earlier ones.
    return children(parent).get(row);
  }

  protected int countChildren(Object node)
  {
    return children(node).size();
  }

  /**
   * The child nodes of an unwrapped value, each a ValueNode naming the child value.
   */
  protected List children(Object node)
  {
    List children = new ArrayList();
    if (node instanceof AmfMessage)
    {
      List headers = ((AmfMessage) node).getHeaders();
      for (int i = 0; i < headers.size(); i++)
      {
        AmfHeader header = (AmfHeader) headers.get(i);
        // Headers come before bodies, and headers always show the type "Header".
        children.add(new ValueNode(header.getName(), header.getData(), "Header", null));
      }
      List bodies = ((AmfMessage) node).getBodies();
      for (int i = 0; i < bodies.size(); i++)
      {
        AmfBody body = (AmfBody) bodies.get(i);
        // Each body is named after its target.
        children.add(new ValueNode(body.getTarget(), body.getData()));
      }
    }
    else if (node instanceof Map)
    {
      Map map = (Map) node;
      // The keys are copied once so the index loop sees a single iteration order, the map's own.
      List keys = new ArrayList(map.keySet());
      for (int i = 0; i < keys.size(); i++)
      {
        children.add(new ValueNode(String.valueOf(keys.get(i)), map.get(keys.get(i))));
      }
    }
    else if (node instanceof List)
    {
      List list = (List) node;
      for (int i = 0; i < list.size(); i++)
      {
        // Elements are named by index, "[0]", "[1]" and so on.
        children.add(new ValueNode("[" + i + "]", list.get(i)));
      }
    }
    return children;
  }

  protected String getTypeName(Object node)
  {
    if (node instanceof AMFTypedObject)
    {
      String className = ((AMFTypedObject) node).getClassDefinition().getClassName();
      // A typed object with an empty class name shows as "Object".
      return className.length() > 0 ? className : "Object";
    }
    if (node instanceof AmfMessage)
      return "AMF" + ((AmfMessage) node).getVersion() + " Message";
    if (node instanceof AmfReference)
      return "Reference";
    if (node instanceof AMFXml)
      return "XML";
    if (node instanceof Map)
      return "Mixed Array";
    if (node instanceof List)
      return "Array";
    return super.getTypeName(node);
  }

  protected Object formatValue(Object node)
  {
    // Containers show no value text; their contents appear as children.
    if (node instanceof Map || node instanceof List || node instanceof AmfMessage)
      return null;
    if (node instanceof AMFXml)
      return ((AMFXml) node).getXml();
    return super.formatValue(node);
  }

  /**
   * The path from the root to the node holding the given object, or null when the tree does not
   * hold it.
   */
  public TreePath findPath(Object target)
  {
    // Visited values are kept by identity, so distinct but equal objects are each searched, and
    // cycles through references end.
    return findPath(new TreePath(getRoot()), target, new IdentityHashMap());
  }

  private TreePath findPath(TreePath path, Object target, Map visited)
  {
    Object node = path.getLastPathComponent();
    Object value = node;
    // Nested ValueNodes are unwrapped to reach the value itself.
    while (value instanceof ValueNode)
    {
      value = ((ValueNode) value).getWrapped();
    }
    // Matched by identity, not equals.
    if (value == target)
      return path;
    // Each value is searched once; a second meeting returns null, so the first depth-first path in
    // child order wins. Null values have no children to search.
    if (value == null || visited.put(value, Boolean.TRUE) != null)
      return null;
    int count = getChildCount(node);
    for (int i = 0; i < count; i++)
    {
      TreePath found = findPath(path.pathByAddingChild(getChild(node, i)), target, visited);
      if (found != null)
        return found;
    }
    return null;
  }
}
