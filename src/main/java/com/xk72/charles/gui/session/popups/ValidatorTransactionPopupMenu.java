/*
 * Popup menu for a single validator transaction: it copies the URL of the transaction it wraps and
 * offers repeat-and-validate.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.tools.HostSelectingTool;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.Component;

public class ValidatorTransactionPopupMenu extends AbstractModelNodePopupMenu {
  private ValidatorTransaction transaction;

  public ValidatorTransactionPopupMenu(ValidatorTransaction transaction, Navigator navigator) {
    super(transaction, navigator);
    this.transaction = transaction;
  }

  protected void prepare(Component parent) {
    // The URL comes from getSource, the wrapped recorded transaction, while the repeat action
    // receives the inherited nodes array.
    add(new CopyURLAction(transaction.getSource()));
    add(new RepeatAndValidateAction(nodes));
  }

  /**
   * No ignore or tool items are added, so these hooks stay inert: no key, and never ignored or
   * selected.
   */
  protected void deselectLocation(HostSelectingTool tool) {
  }

  protected String getIgnoreKey() {
    return null;
  }

  protected boolean isIgnored() {
    return false;
  }

  protected boolean isSelectedLocation(HostSelectingTool tool) {
    return false;
  }

  protected void selectLocation(HostSelectingTool tool) {
  }

}
