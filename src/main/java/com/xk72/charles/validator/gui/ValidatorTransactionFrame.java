package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.frames.NodeViewFrame;
import com.xk72.charles.gui.transaction.general.GeneralModel;
import com.xk72.charles.gui.transaction.general.GeneralViewBase;
import com.xk72.charles.validator.ValidatorTransaction;

/**
 * Frame for one validated entry: the validator's messages on the first tab, then the checked
 * transaction's general tab.
 */
final class ValidatorTransactionFrame extends NodeViewFrame {

   ValidatorTransactionFrame(NodeSelectionListener modelSelector) {
      super(modelSelector);

      ValidationPanel validationViewer = new ValidationPanel(new ValidationModel(), modelSelector);
      // Index 0 puts the messages ahead of the tabs the superclass built, and selecting it shows
      // them first.
      tabs.insertTab(validationViewer.getTitle(), null, validationViewer.getComponent(), null, 0);
      tabs.setSelectedIndex(0);
   }

   public boolean accept(Object object) {
      // Only validated entries are shown in this frame.
      return object instanceof ValidatorTransaction;
   }

   /**
    * Called from the NodeViewFrame constructor, so it must not rely on fields of this class.
    */
   protected GeneralViewBase scheduleRefresh() {
      return new GeneralModel();
   }
}
