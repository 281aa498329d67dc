/*
 * Change listener that keeps the viewer in step with navigator selection. Events from a navigator
 * other than the frame's active one are ignored. Otherwise a single selected node is viewed on its
 * own, any other non-null selection goes to the multi-node view, and the frame's
 * selection-dependent actions are refreshed.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavigatorSelectionListener implements ChangeListener {
    private AbstractSessionFrame sessionFrame;

    NavigatorSelectionListener(AbstractSessionFrame sessionFrame) {
        this.sessionFrame = sessionFrame;
    }

    public final void stateChanged(ChangeEvent e) {
        Navigator navigator;
        if ((navigator = Navigator.forSource(e.getSource())) == sessionFrame.activeNavigator()) {
            List selection = navigator.getSelectedNodes();
            if (selection != null) {
                // An empty list also takes the multi-node path, because size 0 is not 1.
                if (selection.size() == 1) {
                    ModelNode node = (ModelNode) selection.get(0);
                    sessionFrame.viewModelNode(node);
                } else sessionFrame.viewModelNodes(selection);
            }
            // This runs even when the selection is null, so the actions are still updated after a
            // selection is cleared.
            sessionFrame.switchSelectionActions();
        }
    }
}
