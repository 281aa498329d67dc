package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The sequence navigator in its table form: one row per transaction with its status, method,
 * host, path, duration, size and info columns.
 */
public final class SequenceTableView extends Navigator {
  private final SequenceTableModel model;
  private final JTable table;

  /**
   * The model needs at least three columns. Column 0 is capped at 24 pixels and drawn with the
   * transaction icon.
   */
  public SequenceTableView(final SequenceTableModel model) {
    this.model = model;
    table = new JTable(model.getTableModel());
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.setShowGrid(false);
    table.getColumnModel().getColumn(0).setCellRenderer(new TransactionIconTableCellRenderer());
    table.getColumnModel().getColumn(0).setMaxWidth(24);
    table.getColumnModel().getColumn(1).setPreferredWidth(40);
    table.getColumnModel().getColumn(2).setPreferredWidth(50);
    register(table);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(final ListSelectionEvent e) {
        // Only the final event of a drag or adjustment is passed on, so listeners see one change
        // per gesture.
        if(!e.getValueIsAdjusting()) {
          fireSelectionChanged();
        }
      }
    });
  }

  public JComponent getComponent() {
    return table;
  }

  public Object getBuilder() {
    return model;
  }

  /**
   * Gives null, rather than an empty list, when nothing usable is selected.
   */
  public List getSelectedNodes() {
    final int[] rows = table.getSelectedRows();
    if(rows.length == 0) {
      return null;
    }
    final List nodes = new ArrayList(rows.length);
    for(int i=0; i<rows.length; i++) {
      final Object node = nodeAtRow(rows[i]);
      if(node != null) {
        nodes.add(node);
      }
    }
    return nodes.isEmpty() ? null : nodes;
  }

  /**
   * rowAtPoint gives -1 off the rows, and that is caught here. The view row is converted to a
   * model row, so sorting the view cannot mix up the nodes.
   */
  private Object nodeAtRow(final int row) {
    if(row < 0 || row >= table.getRowCount()) {
      return null;
    }
    // column -1 gives the row's node itself
    return table.getModel().getValueAt(table.convertRowIndexToModel(row), -1);
  }

  public boolean select(final ModelNode node) {
    final int modelRow = model.rowOf(node);
    if(modelRow == -1) {
      return false;
    }
    // This gives -1 when the model row is not shown in the view.
    final int row = table.convertRowIndexToView(modelRow);
    if(row == -1) {
      return false;
    }
    table.setRowSelectionInterval(row, row);
    table.scrollRectToVisible(table.getCellRect(row, 0, true));
    return true;
  }

  public Object nodeAt(final int x, final int y) {
    return nodeAtRow(table.rowAtPoint(new java.awt.Point(x, y)));
  }

  /**
   * Clicking a row that is already selected keeps a multiple selection intact.
   */
  public void selectAt(final int x, final int y) {
    final int row = table.rowAtPoint(new java.awt.Point(x, y));
    if(row != -1 && !table.isRowSelected(row)) {
      table.setRowSelectionInterval(row, row);
    }
  }
}
