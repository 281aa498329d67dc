package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Asks for a text and selects the next transaction of the current session, after the selected
 * one and wrapping round, whose address or response body holds it (ignoring case).
 */
public class FindSessionAction extends AbstractAction {
  private static String lastText;

  public FindSessionAction() {
    super("Find...");
  }

  public void actionPerformed(ActionEvent e) {
    final Object selected = CharlesFrame.getInstance().getSelectedFrame();
    if(!(selected instanceof AbstractSessionFrame)) {
      return;
    }
    final AbstractSessionFrame frame = (AbstractSessionFrame) selected;
    final String text = (String) JOptionPane.showInputDialog(DialogOwners.getOwner(), "Find:", "Find", JOptionPane.PLAIN_MESSAGE, null, null, lastText);
    if(text == null || text.length() == 0) {
      return;
    }
    lastText = text;

    final List transactions = new ArrayList();
    collectTransactions(frame.getSession(), transactions);
    final int start = transactions.indexOf(frame.getSelectedModelNode()) + 1;
    final String lowerText = text.toLowerCase();
    for(int i=0; i<transactions.size(); i++) {
      final Transaction transaction = (Transaction) transactions.get((start + i) % transactions.size());
      if(matches(transaction, lowerText)) {
        frame.select(transaction);
        return;
      }
    }
    JOptionPane.showMessageDialog(DialogOwners.getOwner(), "\"" + text + "\" was not found.", "Find", JOptionPane.INFORMATION_MESSAGE);
  }

  private static void collectTransactions(final ModelNode node, final List transactions) {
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

  private static boolean matches(final Transaction transaction, final String lowerText) {
    if(transaction.toString().toLowerCase().indexOf(lowerText) != -1) {
      return true;
    }
    if(transaction.hasResponseBody()) {
      final String body = transaction.getDecodedResponseBodyAsString();
      return body != null && body.toLowerCase().indexOf(lowerText) != -1;
    }
    return false;
  }
}
