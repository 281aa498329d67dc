/*
 * Base action for clearing a whole session: it may ask for confirmation and then calls the
 * subclass's clear(); subclasses also supply the title shown in that prompt.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogOwners;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class ClearSessionAction extends AbstractAction {
  public ClearSessionAction() {
    super("Clear Session");
  }

  public void actionPerformed(ActionEvent e) {
    final boolean doClear;
    // The prompt appears only when the user-interface configuration asks for it; otherwise the
    // clear runs at once.
    if(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isPromptToClearSession()) {
      final Object[] options = { "Clear", "Cancel" };
      final int i = JOptionPane.showOptionDialog(
          DialogOwners.getOwner(),
          "Are you sure that you want to CLEAR all of the transactions from \"" + getTitle() + "\"?",
          "Clear Session",
          JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null, options, options[0]);
      // Index 0 is the "Clear" button, so Cancel (1) or closing the dialog (-1) leaves the session
      // untouched.
      doClear = (i == 0);
    }
    else {
      doClear = true;
    }

    if(doClear) {
      clear();
      System.gc();
    }
  }

  protected abstract void clear();
  
  protected abstract String getTitle();
}
