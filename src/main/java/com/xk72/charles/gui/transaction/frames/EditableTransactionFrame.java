/*
 * Lets the user edit a transaction and send it again. Request and response editor tabs, starting
 * on the first request editor, sit above Cancel, Revert and Execute buttons, and each button's
 * listener receives this frame. doView resets the tabs and loads the transaction wrapped in the
 * EditableTransaction with flags 1. The viewer field is package-visible so the listeners can check
 * whether it has content.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.TransactionCombinedPanel;
import com.xk72.charles.gui.transaction.RequestTabs;
import com.xk72.charles.gui.transaction.TransactionViewerFactory;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class EditableTransactionFrame extends ModelNodeViewFrame {

  private JPanel panel;

  /**
   * Package-private so the button listeners in this package can query it.
   */
  TransactionCombinedPanel viewer;

  public EditableTransactionFrame(NodeSelectionListener modelSelector) {
    super(modelSelector);

    List requestEditors = TransactionViewerFactory.createRequestEditors();
    // get(0) needs the factory to return at least one request editor, otherwise it throws.
    viewer = new RequestTabs(requestEditors, TransactionViewerFactory.createResponseEditors(), (TransactionViewer) requestEditors.get(0));
    viewer.setActive(true);

    panel = new JPanel(); 
    panel.setLayout(new BorderLayout());
    panel.add(viewer.getComponent(), BorderLayout.CENTER);

    final JPanel bottom = new JPanel();
    final JButton cancel = new JButton("Cancel");
    final JButton revert = new JButton("Revert");
    final JButton execute = new JButton("Execute");

    bottom.add(cancel);
    bottom.add(revert);
    bottom.add(execute);
    panel.add(bottom, BorderLayout.SOUTH);

    cancel.addActionListener(new CancelActionListener(this));
    revert.addActionListener(new RevertActionListener(this));
    execute.addActionListener(new ExecuteActionListener(this));

    // Allows Execute to be picked as the root pane's default button; this call alone does not make
    // it the default.
    execute.setDefaultCapable(true);
  }

  public boolean accept(Object object) {
    return object instanceof EditableTransaction;
  }

  public Component getComponent() {
    return panel;
  }

  /**
   * Succeeds only if the base finish agrees and the viewer has content. With an empty viewer it
   * returns false even when the base returns true.
   */
  public boolean finish()  {
    if (super.finish()) {
      return viewer.hasContent();
    }
    return false;
  }

  public void clear() {
    super.clear();
    viewer.reset();
  }

  protected void doView(Object object) {
    EditableTransaction editableTransaction = (EditableTransaction) object;        
    // Resetting first discards state left from the previously shown transaction before the new one
    // loads.
    viewer.reset();
    viewer.setTransaction(editableTransaction.getTransaction(), 1);
  }

  /**
   * This frame adds no view menu items and ignores change events.
   */
  protected void addViewMenuItems(SwitchingMenu viewMenu) {}

  public void childChanged(ModelEvent modelEvent) {}

}
