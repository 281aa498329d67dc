package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AmfBody;
import com.xk72.amf.AmfHeader;
import com.xk72.amf.AmfMessage;
import com.xk72.charles.gui.transaction.viewers.amf.AmfTreeTableModel;
import com.xk72.charles.gui.transaction.viewers.base.ValueNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AMF tree whose strings, numbers and booleans can be edited in the Value column. An edit is
 * written into the message in place, keeping the value's type; text that does not parse as the
 * value's type is ignored.
 */
final class AmfTreeModel extends AmfTreeTableModel {

  AmfTreeModel(Object root) {
    super(root);
  }

  /**
   * The same children as the viewer shows, each remembering where in its container it lives.
   */
  protected List children(Object node) {
    List children = new ArrayList();
    if (node instanceof AmfMessage) {
      List headers = ((AmfMessage) node).getHeaders();
      for (int i = 0; i < headers.size(); i++) {
        AmfHeader header = (AmfHeader) headers.get(i);
        // Headers and bodies have no key; an edit goes through their setData.
        children.add(new EntryNode(header.getName(), header.getData(), header, null));
      }
      List bodies = ((AmfMessage) node).getBodies();
      for (int i = 0; i < bodies.size(); i++) {
        AmfBody body = (AmfBody) bodies.get(i);
        children.add(new EntryNode(body.getTarget(), body.getData(), body, null));
      }
    } else if (node instanceof Map) {
      // Keys are copied to a list first so each child keeps its own key for writing back; the
      // child's name is the key's text.
      List keys = new ArrayList(((Map) node).keySet());
      for (int i = 0; i < keys.size(); i++) {
        children.add(new EntryNode(String.valueOf(keys.get(i)), ((Map) node).get(keys.get(i)), node, keys.get(i)));
      }
    } else if (node instanceof List) {
      List list = (List) node;
      for (int i = 0; i < list.size(); i++) {
        // The index is kept so an edit can replace this element with List.set.
        children.add(new EntryNode("[" + i + "]", list.get(i), node, new Integer(i)));
      }
    }
    return children;
  }

  public boolean isCellEditable(Object node, int column) {
    // Column 2 is the Value column. Only strings, numbers and booleans are editable there; maps
    // and lists are edited through their children.
    if (column == 2) {
      return node instanceof EntryNode && isScalar(((EntryNode) node).getWrapped());
    }
    return super.isCellEditable(node, column);
  }

  public void setValueAt(Object value, Object node, int column) {
    if (column != 2 || !(node instanceof EntryNode)) {
      return;
    }
    EntryNode entry = (EntryNode) node;
    Object old = entry.getWrapped();
    // A null value becomes the text "null".
    String text = String.valueOf(value);
    Object newValue;
    try {
      // An Integer stays an Integer; any other Number is stored as a Double.
      if (old instanceof Integer) {
        newValue = Integer.valueOf(text.trim());
      } else if (old instanceof Number) {
        newValue = Double.valueOf(text.trim());
      } else if (old instanceof Boolean) {
        // Never throws: any text but "true", in any case, becomes false.
        newValue = Boolean.valueOf(text.trim());
      } else {
        newValue = text;
      }
    } catch (NumberFormatException e) {
      // Text that does not parse leaves the old value and writes nothing.
      return;
    }
    entry.set(newValue);
  }

  private static boolean isScalar(Object value) {
    return value instanceof String || value instanceof Number || value instanceof Boolean;
  }

  /**
   * A child value together with its container: a header, a body, a map with the key, or a list
   * with the index.
   */
  private static final class EntryNode extends ValueNode {
    /**
     * Null for headers and bodies; the map key or the Integer index otherwise.
     */
    private Object container;
    private Object key;

    EntryNode(String name, Object value, Object container, Object key) {
      super(name, value);
      this.container = container;
      this.key = key;
    }

    /**
     * Writes into the container first, then updates the value this node shows.
     */
    void set(Object value) {
      if (container instanceof AmfHeader) {
        ((AmfHeader) container).setData(value);
      } else if (container instanceof AmfBody) {
        ((AmfBody) container).setData(value);
      } else if (container instanceof Map) {
        ((Map) container).put(key, value);
      } else if (container instanceof List) {
        ((List) container).set(((Integer) key).intValue(), value);
      }
      setWrapped(value);
    }
  }
}
