/*
 * Context menu for a selection of several nodes. It offers URL copy, save, repeat and validate
 * actions over all of them, then sort and expand items and the two clear actions.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {
  public MultipleNodePopupMenu(ModelNode[] nodes, Navigator navigator) {
    super(nodes, navigator);
  }

  /**
   * No Ignore or tool items are built here, so this menu's prepare never reaches the host-specific
   * hooks below that throw UnsupportedOperationException.
   */
  protected void prepare(Component originatingComponent) {
    add(new CopyURLsAction(nodes));
    add(new SaveTransactionsAction(nodes));
    add(new RepeatAction(nodes));
    add(new AdvancedRepeatAction(nodes));
    add(new ValidateAction(nodes));

    addSeparator();
    // A second separator follows only when addReorder added items.
    if (addReorder()) {
      addSeparator();
    }
    addClear();
    addClearOthers();
  }

  protected boolean isSelectedLocation(HostSelectingTool tool) {
    throw new UnsupportedOperationException();
  }

  protected void selectLocation(HostSelectingTool tool) {
    throw new UnsupportedOperationException();
  }

  protected void deselectLocation(HostSelectingTool tool) {
  }

  protected String getIgnoreKey() {
    throw new UnsupportedOperationException();
  }

  protected boolean isIgnored() {
    throw new UnsupportedOperationException();
  }
}
