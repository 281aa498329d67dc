/*
 * Base tree-table model with Name, Type and Value columns for trees of values whose nodes may be
 * wrapped in ValueNode. getChild and getChildCount strip every ValueNode layer before calling the
 * subclass hooks, so subclasses see only raw values. getValueAt returns the node itself for the
 * tree column. For the other columns it returns the first type or value override found along the
 * wrapper chain, otherwise a type name or formatted value of the innermost object.
 */
package com.xk72.charles.gui.transaction.viewers.base;

import com.xk72.charles.gui.lib.treetable.AbstractTreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

public abstract class ValueTreeModel extends AbstractTreeTableModel
{
  public ValueTreeModel(Object root)
  {
    super(root);
  }

  public final int getColumnCount()
  {
    return 3;
  }

  private static Class nodeClass;
  private static Class stringClass;

  public final Class getColumnClass(int column)
  {
    switch (column)
    {
      case 0:
        Class c = nodeClass;
        if (c == null)
        {
          // Column 0 reports TreeTableModel as its class and the others String; each is taken from
          // an array's component type and cached in a static field shared by all instances.
          c = new TreeTableModel[0].getClass().getComponentType();
          this.nodeClass = c;
        }
        return c;
      default:
        c = stringClass;
        if (c == null)
        {
          c = new String[0].getClass().getComponentType();
          this.stringClass = c;
        }
        return c;
    }
  }

  public final String getColumnName(int column)
  {
    if (column == 0)
    {
      return "Name";
    }
    else if (column == 1)
    {
      return "Type";
    }
    return "Value";
  }

  public final Object getValueAt(Object node, int column)
  {
    if (column == 0) return node;

    // Walks from the outer ValueNode inwards, so an override on an outer wrapper wins over one
    // further in.
    while (node != null && node instanceof ValueNode)
    {
      ValueNode vn = (ValueNode) node;
      if (column == 1 && vn.getTypeOverride() != null)
      {
        return vn.getTypeOverride();
      }
      else if (column == 2 && vn.getValueOverride() != null)
      {
        return vn.getValueOverride();
      }

      node = vn.getWrapped();
    }

    if (node != null)
    {
      if (column == 1)
      {
        return getTypeName(node);
      }

      return formatValue(node);
    }
    // A chain ending in null shows type "Null" and an empty value.
    if (column == 1) return "Null";
    return "";
  }

  protected String getTypeName(Object node)
  {
    if (node instanceof Boolean)
    {
      return "Boolean";
    }
    else if (node instanceof String)
    {
      return "String";
    }
    else if (node instanceof Integer)
    {
      // Integer is tested before Number so it gets its own label; other numbers such as Long or
      // Double show as "Number".
      return "Integer";
    }
    else if (node instanceof Number)
    {
      return "Number";
    }
    else if (node instanceof Date)
    {
      return "Date";
    }
    return node.getClass().getName();
  }

  protected Object formatValue(Object node)
  {
    if (node instanceof Number)
    {
      if (node instanceof Double && ((Double) node).isNaN())
      {
        return "NaN";
      }

      // No grouping and unbounded digit limits show the whole value: 1234.5 gives "1234.5" and 3.0
      // gives "3".
      DecimalFormat df = new DecimalFormat();
      df.setMinimumFractionDigits(0);
      df.setMaximumFractionDigits(Integer.MAX_VALUE);
      df.setMinimumIntegerDigits(1);
      df.setMaximumIntegerDigits(Integer.MAX_VALUE);
      df.setGroupingUsed(false);
      return df.format(node);
    }
    else if (node instanceof Collection)
    {
      // Collections return null, so no value text is shown for them.
      return null;
    }
    return node.toString();
  }

  public final Object getChild(Object node, int row)
  {
    while (node instanceof ValueNode)
    {
      node = ((ValueNode) node).getWrapped();
    }

    return getChildAt(node, row);
  }

  protected abstract Object getChildAt(Object parent, int row);

  public final int getChildCount(Object node)
  {
    while (node instanceof ValueNode)
    {
      node = ((ValueNode) node).getWrapped();
    }

    return countChildren(node);
  }

  protected abstract int countChildren(Object node);
}
