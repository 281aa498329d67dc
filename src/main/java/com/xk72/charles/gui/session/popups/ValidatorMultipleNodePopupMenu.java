/*
 * Popup menu for a multi-node selection in the validator view. It offers one repeat-and-validate
 * action over all the nodes, plus the base class's reorder items.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class ValidatorMultipleNodePopupMenu extends AbstractModelNodePopupMenu {

  public ValidatorMultipleNodePopupMenu(ModelNode[] nodes, Navigator navigator) {
    super(nodes, navigator);
  }

  protected void prepare(Component parent) {
    add(new RepeatAndValidateAction(nodes));

    addSeparator();

    addReorder();
  }

  /**
   * prepare adds no ignore or tool items, so the location hooks here do nothing, give no ignore
   * key and report false.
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
