/*
 * Edits an AMF body as an expandable tree table. showTransaction deserializes the decoded body
 * stream into an AmfMessage, wraps it under a root node in a tree model, and builds a tree table
 * whose cells edit through a text field. applyChanges serializes that same message object back
 * into the body. message is reset to null at the start of each showTransaction, so a failed parse
 * or a missing stream leaves applyChanges nothing to write.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AmfDeserializer;
import com.xk72.amf.AmfMessage;
import com.xk72.amf.AmfSerializer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.amf.AMFReferenceClickListener;
import com.xk72.charles.gui.transaction.viewers.amf.AbstractAmfViewer;
import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public final class AMFBodyEditor extends AbstractAmfViewer {

  private JTreeTable treeTable;

  private Transaction transaction;
  private int flags;
  private AmfMessage message;

  public String getTitle() {
    return "AMF";
  }

  public void showTransaction(Transaction transaction, int flags) {
    this.transaction = transaction;
    this.flags = flags;
    this.message = null;

    InputStream in = getDecodedBodyStream(transaction, flags);

    if (in != null) {
      try {
        AmfDeserializer deserializer = new AmfDeserializer();
        message = deserializer.deserialize(in);

        AmfTreeModel treeModel = new AmfTreeModel(new ValueNode("AMF Message", message));
        // Runs on every layout pass: it grows columns 0 and 1 with argument 5, gives column 2 the
        // remaining width, and then lays out normally.
        treeTable = new JTreeTable(treeModel) {
          public void doLayout() {
            ColumnWidths.growColumn(this, 0, 5);
            ColumnWidths.growColumn(this, 1, 5);
            ColumnWidths.fillColumn(this, 2);
            super.doLayout();
          }
        };
        treeTable.getTree().addTreeExpansionListener(new AutoExpandListener());
        treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(new JTextField()));
        treeTable.getTree().expandRow(2);
        // The loop walks from the last row upward because expanding row i only inserts rows after
        // it, which leaves the lower indexes still to visit unchanged. A row index past the end,
        // such as i + 3 near the bottom, expands nothing.
        for (int i = treeTable.getTree().getRowCount() - 1; i >= 3; --i) {
          treeTable.getTree().expandRow(i);
          treeTable.getTree().expandRow(i + 3);
        }
        treeTable.addMouseListener(new AMFReferenceClickListener(treeModel));
        treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        ColumnWidths.setTerminateEditOnFocusLost(treeTable);
        setContent(treeTable);
      } catch (Throwable t) {
          showError(transaction, t);
      }
    } else {
      // With no body stream, message stays null and applyChanges writes nothing.
      clear();
    }
  }

  public boolean applyChanges() {
    if (!super.applyChanges()) {
      return false;
    }
    // Commits an open cell edit into the tree before the message is serialized.
    ColumnWidths.stopCellEditing2(treeTable);

    if (transaction != null && message != null) {
      final AmfSerializer serializer = new AmfSerializer();
      try {
        final byte[] bytes = serializer.serialize(message);
        setBody(transaction, flags, bytes);
      } catch (IOException ex) {
        CharlesContext.getInstance().error("Failed to serialize AMF tree: " + ex.getMessage());
        ex.printStackTrace();
        return false;
      }
    }

    return true;
  }
}
