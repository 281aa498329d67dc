package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.table.TableModel;

/**
 * The sequence of a session's transactions as table rows in start time order; the rows are the
 * cache's sorted nodes, and each cache change is passed on as a table event.
 */
public class SequenceTableModel extends SessionNodeCache {
  // set in initialize, which the superclass constructor calls before this class's initializers
  private SessionSequenceTableModel tableModel;

  public SequenceTableModel(final Session session, final NodeSelectionListener listener) {
    super(session, listener);
  }

  protected void initialize() {
    tableModel = new SessionSequenceTableModel(sortedNodes);
  }

  public TableModel getTableModel() {
    return tableModel;
  }

  /**
   * The row of the node, or -1 when it is not in the table.
   */
  public int rowOf(final ModelNode node) {
    final Object entry = getEntry(node);
    return entry != null ? indexOfEntry(entry) : -1;
  }

  /**
   * The row is reported as inserted before the entry is returned. The entry is the node itself, so
   * the rows hold nodes directly.
   */
  protected Object createEntry(final ModelNode node, final int row) {
    tableModel.fireTableRowsInserted(row, row);
    return node;
  }

  /**
   * index is the row the entry held. It is reported as deleted.
   */
  protected void entryRemoved(final int index, final Object entry) {
    tableModel.fireTableRowsDeleted(index, index);
  }

  /**
   * A change to a node that is no longer in the table fires nothing.
   */
  protected void entryAdded(final ModelNode node, final Object entry) {
    final int row = indexOfEntry(entry);
    if(row != -1) {
      tableModel.fireTableRowsUpdated(row, row);
    }
  }
}
