package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.session.popups.ValidatorMultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.ValidatorTransactionPopupMenu;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

/**
 * Session window for the results of a validation run: each validated transaction shows the
 * transaction it checked, and the pop-up menus offer the validator's actions.
 */
public class ValidatorSessionFrame extends SessionFrame {
   /**
    * Shared by every frame in the process, so new validation runs are named "Validation 1",
    * "Validation 2" and so on.
    */
   private static int validationCounter = 1;

   private ValidatorTransactionFrame validationViewPanel;

   public ValidatorSessionFrame(ValidatorSession session) {
      super(session);
      setName("Validation " + validationCounter++);
   }

   /**
    * A frame read from a file takes no number from the counter.
    */
   public ValidatorSessionFrame(ValidatorSession session, File file) {
      super(session, file);
   }

   /**
    * Builds the validation view before the superclass init, which may already show nodes.
    */
   protected void init() {
      validationViewPanel = new ValidatorTransactionFrame(this);
      super.init();
   }

   protected void viewModelNode(ModelNode node) {
      if (node instanceof ValidatorTransaction) {
         validationViewPanel.view(node);
         setCurrentViewPanel(validationViewPanel);
      } else {
         super.viewModelNode(node);
      }
   }

   /**
    * A validator message points into the checked transaction's response, so that transaction's
    * view is shown before the match is selected in it.
    */
   public void select(FindCriteria criteria) {
      // This calls the superclass view directly and skips this class's override, so the target
      // never opens in the validation panel. The target must be a ModelNode.
      super.viewModelNode((ModelNode) criteria.getTarget());
      super.select(criteria);
   }

   protected boolean showPopup(List list, Navigator navigator, MouseEvent event) {
      // One validated entry gets its own menu. Any selection of more than one node gets the shared
      // menu, whatever the node types. Anything else goes to the superclass.
      if (list.size() == 1 && list.get(0) instanceof ValidatorTransaction) {
         new ValidatorTransactionPopupMenu((ValidatorTransaction) list.get(0), navigator).show(event);
         return true;
      } else if (list.size() > 1) {
         new ValidatorMultipleNodePopupMenu(toModelNodeArray(list), navigator).show(event);
         return true;
      }
      return super.showPopup(list, navigator, event);
   }
}
