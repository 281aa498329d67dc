package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Asks for a text and selects the next transaction of the current session, after the selected
 * one and wrapping round, whose request or response, headers or body, holds it (ignoring case),
 * showing the pane that holds the match.
 */
public class FindSessionAction extends AbstractAction {
  /**
   * This is shared by all instances, so the dialog offers the previous search text as its default.
   */
  private static String lastText;

  public FindSessionAction() {
    super("Find...");
  }

  public void actionPerformed(ActionEvent e) {
    final Object selected = CharlesFrame.getInstance().getSelectedFrame();
    // Nothing happens unless the front frame is a session frame.
    if(!(selected instanceof AbstractSessionFrame)) {
      return;
    }
    final AbstractSessionFrame frame = (AbstractSessionFrame) selected;
    final String text = (String) JOptionPane.showInputDialog(DialogOwners.getOwner(), "Find:", "Find", JOptionPane.PLAIN_MESSAGE, null, null, lastText);
    // Cancel gives null. An empty text is also ignored and leaves lastText as it was.
    if(text == null || text.length() == 0) {
      return;
    }
    lastText = text;

    final List transactions = new ArrayList();
    collectTransactions(frame.getSession(), transactions);
    // indexOf gives -1 when the selection is not a transaction of the list, so the search then
    // starts at 0. Example: with 5 transactions and index 2 selected, the order checked is 3, 4,
    // 0, 1, 2, so the selected one comes last.
    final int start = transactions.indexOf(frame.getSelectedModelNode()) + 1;
    final Pattern pattern = FindCriteria.compile(text, false, false);
    final int parts = FindCriteria.REQUEST_HEADER | FindCriteria.REQUEST_BODY | FindCriteria.RESPONSE_HEADER | FindCriteria.RESPONSE_BODY;
    // With no transactions the loop never runs, so there is no modulo by zero; "not found" is
    // shown.
    for(int i=0; i<transactions.size(); i++) {
      final Transaction transaction = (Transaction) transactions.get((start + i) % transactions.size());
      final FindCriteria found = FindCriteria.find(transaction, pattern, parts);
      if(found != null) {
        frame.select(found);
        return;
      }
    }
    JOptionPane.showMessageDialog(DialogOwners.getOwner(), "\"" + text + "\" was not found.", "Find", JOptionPane.INFORMATION_MESSAGE);
  }

  private static void collectTransactions(final ModelNode node, final List transactions) {
    // Each node's lock is held while its children are walked. Transactions are collected depth
    // first, each one before its own descendants.
    synchronized(node) {
      final List children = node.getChildren();
      for(int i=0; i<children.size(); i++) {
        final ModelNode child = (ModelNode) children.get(i);
        if(child instanceof Transaction) {
          transactions.add(child);
        }
        collectTransactions(child, transactions);
      }
    }
  }
}
