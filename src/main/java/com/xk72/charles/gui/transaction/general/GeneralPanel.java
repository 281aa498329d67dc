/*
 * Wraps the tree table model supplied by a GeneralViewBase in a JTreeTable inside a scroll pane,
 * and hands node changes back to that owner. setNodes keeps the array and asks the owner to
 * recompute its values, while reset drops the array and asks the owner for its empty display, so
 * the owner's model and this panel's table share one state.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.TreeExpander;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.TransactionView;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.awt.event.MouseAdapter;

import javax.swing.JScrollPane;

/**
 The GeneralPanel shows the tree table model of a GeneralViewBase in a scroll pane and keeps track of the nodes being shown.
 */
public class GeneralPanel implements TransactionView {

  private GeneralViewBase owner;
  private JScrollPane scrollPane;

  public ModelNode[] nodes;

  public JTreeTable treeTable;

  private MouseAdapter mouseHandler = new ScrollPaneMouseHandler(this);

  public GeneralPanel(GeneralViewBase owner) {
    this.owner = owner;
    // Column 0 and column 1 are grown by different amounts on each layout pass, before the normal
    // layout runs.
    treeTable = new JTreeTable(owner.getTreeTableModel()) {
      public final void doLayout() {
        ColumnWidths.growColumn(this, 0, 5);
        ColumnWidths.growColumn(this, 1, 0);
        super.doLayout();
      }
    };
    ColumnWidths.styleTable(treeTable, true);
    TreeExpander.expand(treeTable.getTree(), true, 1);
    treeTable.getTree().setRootVisible(false);
    treeTable.getTree().setShowsRootHandles(true);
    treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
    treeTable.setColumnSelectionAllowed(true);
    treeTable.setRowSelectionAllowed(true);
    treeTable.addMouseListener(new TableClickListener(1));
    scrollPane = new JScrollPane(treeTable);

    // Stores this panel on the scroll pane, so code that only holds the component from
    // getComponent can reach the panel through this client property.
    scrollPane.putClientProperty("myClientProperty", this);

    scrollPane.addMouseListener(mouseHandler);
  }

  public final Component getComponent() {
    return scrollPane;
  }

  /**
   * The owner is updated straight away, so the table shows values for the new array as soon as
   * this returns.
   */
  public void setNodes(ModelNode[] nodes) {
    this.nodes = nodes;
    owner.updateValues(nodes);
  }

  public final void reset() {
    nodes = null;
    owner.showEmpty();
  }

  /**
   Returns the title for this view.
   */
  public String getTitle() {
    return "General";
  }

  public final boolean hasContent() {
    return true;
  }

}
