package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.gui.transaction.viewers.base.ValueTreeModel;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Name/Type/Value tree of a parsed JSON value: an object's members in their order, an array's
 * elements by index.
 */
class JSONTreeTableModel extends ValueTreeModel
{
  JSONTreeTableModel(Object json)
  {
    super(json);
  }

  protected Object getChildAt(Object parent, int row)
  {
    if (parent instanceof JSONObject)
    {
      JSONObject object = (JSONObject) parent;
      // Each call walks the key iterator from the start, so rows follow the iterator's order and
      // reading every child of an object costs time quadratic in its size.
      Iterator keys = object.keys();
      for (int i = 0; i < row; i++)
      {
        keys.next();
      }
      String key = (String) keys.next();
      return new ValueNode(key, object.opt(key));
    }
    if (parent instanceof JSONArray)
    {
      // Elements are named by index, as "[0]", "[1]".
      return new ValueNode("[" + row + "]", ((JSONArray) parent).opt(row));
    }
    return null;
  }

  protected int countChildren(Object node)
  {
    if (node instanceof JSONObject)
      return ((JSONObject) node).length();
    if (node instanceof JSONArray)
      return ((JSONArray) node).length();
    return 0;
  }

  protected String getTypeName(Object node)
  {
    if (node instanceof JSONObject)
      return "Object";
    if (node instanceof JSONArray)
      return "Array";
    // JSONObject.NULL is a single sentinel object, so it is matched by identity.
    if (node == JSONObject.NULL)
      return "Null";
    return super.getTypeName(node);
  }

  protected Object formatValue(Object node)
  {
    if (node instanceof JSONObject || node instanceof JSONArray)
      return null;
    if (node == JSONObject.NULL)
      return "null";
    return super.formatValue(node);
  }
}
